package com.tordazo.lifelineengine.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the story's sequence: a message, a choice, a text input or the game over, with the
 * time it becomes available. It is kept as JSON, which is also how the engine saves it.
 */
public class SequenceNode {
    public final JSONObject json;

    public SequenceNode(JSONObject json) {
        this.json = json;
    }

    /**
     * The placeholder cell shown while the next message is on its way.
     */
    public static SequenceNode createSpinnerNode() {
        SequenceNode node = new SequenceNode(new JSONObject());
        node.put("type", 10);
        node.put("time", System.currentTimeMillis());
        return node;
    }

    /**
     * Sets a field; a null value removes it.
     */
    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getType() {
        return json.optInt("type");
    }

    public long getAvailableTime() {
        return json.optLong("time");
    }

    /**
     * The text with the player's name, as it stood when the node was made, put in for [name].
     */
    public String getProcessedValue() {
        return json.optString("value").replace("[name]", json.optString("name"));
    }

    public String getStyle() {
        return json.optString("style", null);
    }

    public String getInputValue() {
        return json.optString("input", null);
    }

    public String getWaypoint() {
        return json.optString("waypoint", null);
    }

    public String getRewindKey() {
        return json.optString("rewindKey", null);
    }

    public String getRelatedWaypoint() {
        return json.optString("related", null);
    }
}
