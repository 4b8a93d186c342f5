package com.tordazo.lifelineengine.data;

import org.json.JSONObject;

/**
 * One answer of a choice: the waypoint it leads to, its button text and its full text.
 */
public class Action {
    public String identifier;
    public String shorter;
    public String full;

    public Action(JSONObject json) {
        identifier = json.optString("identifier");
        shorter = json.optString("shorter");
        full = json.optString("full");
    }
}
