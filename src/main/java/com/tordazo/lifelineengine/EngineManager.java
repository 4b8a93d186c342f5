package com.tordazo.lifelineengine;

import android.content.Context;
import android.graphics.Color;

import com.tordazo.lifelineengine.data.Action;
import com.tordazo.lifelineengine.data.Category;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.EngineStartedTopic;
import com.tordazo.lifelineengine.topics.ScheduleTopic;
import com.tordazo.lifelineengine.topics.SequenceTopic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs the story. It loads the story data (assets/story.json) and the saved state when it is
 * created, appends each triggered waypoint's nodes to the sequence with the times they become
 * available, and hands the new nodes to the notification scheduler. One instance serves the
 * process.
 */
public class EngineManager {
    private static EngineManager mInstance;

    /**
     * The answers of each waypoint that ends in a choice, by waypoint.
     */
    public Map<String, Category> categories = new HashMap<>();

    private final Context context;
    private final JSONObject story;
    private final ArrayList<SequenceNode> sequence = new ArrayList<>();
    private final List<NotificationUpdateObject> currentNotifications = new ArrayList<>();
    private JSONObject words;
    private String playerName;
    private NotificationSchedulerInterface scheduler;

    /**
     * A message shown in the grouped phone notification.
     */
    public static class NotificationUpdateObject {
        public String message;
        public int id;
        public String style;

        public NotificationUpdateObject(String message, int id, String style) {
            this.message = message;
            this.id = id;
            this.style = style;
        }
    }

    public static EngineManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EngineManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private EngineManager(Context context) {
        this.context = context;
        try {
            story = readAsset("story.json");
            JSONObject waypoints = story.getJSONObject("waypoints");
            for (Iterator<String> names = waypoints.keys(); names.hasNext(); ) {
                String waypoint = names.next();
                JSONArray choices = waypoints.getJSONObject(waypoint).optJSONArray("choices");
                if (choices != null) {
                    Action[] actions = new Action[choices.length()];
                    for (int i = 0; i < actions.length; i++) {
                        actions[i] = new Action(choices.getJSONObject(i));
                    }
                    categories.put(waypoint, new Category(actions));
                }
            }
            JSONArray saved = new JSONArray(PlayerSettings.readString(context, "sequence", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                sequence.add(new SequenceNode(saved.getJSONObject(i)));
            }
            words = readAsset("words/" + PlayerSettings.readString(context, "language", "en") + ".json");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The story data could not be read", e);
        }
        playerName = PlayerSettings.readString(context, "player_name", "");
    }

    private JSONObject readAsset(String name) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The story data and the saved state are loaded as the engine is made.
     */
    public boolean isBridgeStarted() {
        return true;
    }

    /**
     * Makes the scheduler the one new nodes go to, clears what it has posted and tells the bus.
     */
    public void start(NotificationSchedulerInterface scheduler) {
        setNotificationSchedulerImplementation(scheduler);
        scheduler.cancelAllNotifications();
        BusProvider.getInstance().post(new EngineStartedTopic());
    }

    public void setNotificationSchedulerImplementation(NotificationSchedulerInterface scheduler) {
        this.scheduler = scheduler;
    }

    public ArrayList<SequenceNode> getSequence() {
        return sequence;
    }

    public List<Action> getChoices(String waypoint) {
        return Arrays.asList(categories.get(waypoint).array);
    }

    public ArrayList<String> getChapters() {
        JSONArray chapters = story.optJSONArray("chapters");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < chapters.length(); i++) {
            list.add(chapters.optString(i));
        }
        return list;
    }

    private SequenceNode lastNode() {
        return sequence.isEmpty() ? null : sequence.get(sequence.size() - 1);
    }

    /**
     * Goes on at the waypoint: records it as the answer of the open choice that offers it,
     * appends its nodes, saves, tells the bus and schedules the new nodes.
     */
    public void triggerWaypoint(String waypoint) {
        SequenceNode last = lastNode();
        if (last != null && last.getType() == 3 && last.getInputValue() == null) {
            for (Action action : getChoices(last.getWaypoint())) {
                if (action.identifier.equals(waypoint)) {
                    last.put("input", waypoint);
                }
            }
        }
        ArrayList<SequenceNode> added = new ArrayList<>();
        append(waypoint, added);
        save();
        BusProvider.getInstance().post(new SequenceTopic(new ArrayList<>(sequence)));
        scheduler.scheduleNotifications(new ScheduleTopic(added));
    }

    /**
     * Each node comes its delay after the one before it, or now if that one is past; in Fast
     * speed there is no delay. A waypoint with answers ends in a choice node; one that ends in a
     * text input waits for it; any other goes on at its next waypoint.
     */
    private void append(String waypoint, ArrayList<SequenceNode> added) {
        JSONObject point = story.optJSONObject("waypoints").optJSONObject(waypoint);
        JSONArray nodes = point.optJSONArray("nodes");
        boolean fast = getGameSpeed().equalsIgnoreCase("fast");
        SequenceNode last = lastNode();
        long time = Math.max(System.currentTimeMillis(), last == null ? 0 : last.getAvailableTime());
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject item = nodes.optJSONObject(i);
            if (!fast) {
                time += item.optLong("delay") * 1000;
            }
            addNode(item.optInt("type"), item.optString("value"), item.optString("style", null), waypoint, time, added);
        }
        if (categories.containsKey(waypoint)) {
            lastNode().put("related", waypoint);
            addNode(3, waypoint, null, waypoint, time, added).put("rewindKey", String.valueOf(sequence.size() - 1));
        } else if (point.has("next") && lastNode().getType() != 8) {
            append(point.optString("next"), added);
        }
    }

    private SequenceNode addNode(int type, String value, String style, String waypoint, long time, ArrayList<SequenceNode> added) {
        SequenceNode node = new SequenceNode(new JSONObject());
        node.put("type", type);
        node.put("value", value);
        node.put("style", style);
        node.put("waypoint", waypoint);
        node.put("time", time);
        node.put("name", playerName);
        sequence.add(node);
        added.add(node);
        return node;
    }

    /**
     * Fills the open text input with the player's name and goes on at the waypoint's next one.
     */
    public void setTextInput(String text, String waypoint) {
        playerName = text;
        for (SequenceNode node : sequence) {
            if (node.getType() == 8 && node.getInputValue() == null) {
                node.put("input", text);
                node.put("name", text);
            }
        }
        triggerWaypoint(story.optJSONObject("waypoints").optJSONObject(waypoint).optString("next"));
    }

    /**
     * Opens the choice again whose answer and rewind key make up the key, and drops all after it.
     */
    public void rewindToChoice(String key) {
        for (int i = 0; i < sequence.size(); i++) {
            SequenceNode node = sequence.get(i);
            if (node.getType() == 3 && key.equals(node.getInputValue() + node.getRewindKey())) {
                node.put("input", null);
                sequence.subList(i + 1, sequence.size()).clear();
                break;
            }
        }
        scheduler.cancelAllAlarms();
        save();
    }

    /**
     * Plays the chapter again from its start, dropping it and all after it from the sequence (the
     * whole sequence where the chapter was not reached).
     */
    public void rewindToChapter(String waypoint) {
        int cut = 0;
        for (int i = 0; i < sequence.size(); i++) {
            if (waypoint.equals(sequence.get(i).getWaypoint())) {
                cut = i;
                break;
            }
        }
        sequence.subList(cut, sequence.size()).clear();
        scheduler.cancelAllAlarms();
        triggerWaypoint(waypoint);
        BusProvider.getInstance().post(new SequenceTopic(new ArrayList<>(sequence), true));
    }

    public String getGameSpeed() {
        return PlayerSettings.readString(context, "game_speed", "Normal");
    }

    public void setGameSpeed(String speed) {
        PlayerSettings.writeString(context, "game_speed", speed);
    }

    public boolean getGameOverState() {
        return PlayerSettings.readBoolean(context, "game_over", false);
    }

    public void setGameOverState(boolean gameOver) {
        PlayerSettings.writeBoolean(context, "game_over", gameOver);
    }

    public String lookUpWord(String key) {
        return words.optString(key, key);
    }

    public void changeLanguage(String language) {
        try {
            words = readAsset("words/" + language + ".json");
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("No words for " + language, e);
        }
        PlayerSettings.writeString(context, "language", language);
    }

    public int getWatchColorForCharacter(String name) {
        return color("watchColors", name, Color.WHITE);
    }

    public int getNotificationColorForCharacter(String name) {
        return color("notificationColors", name, Color.DKGRAY);
    }

    private int color(String table, String name, int fallback) {
        String color = story.optJSONObject(table).optString(name, null);
        return color == null ? fallback : Color.parseColor(color);
    }

    public List<NotificationUpdateObject> getCurrentNotifications() {
        return currentNotifications;
    }

    /**
     * Writes the sequence and the player's name, so a new process goes on where this one stood.
     */
    public void save() {
        JSONArray nodes = new JSONArray();
        for (SequenceNode node : sequence) {
            nodes.put(node.json);
        }
        PlayerSettings.writeString(context, "sequence", nodes.toString());
        PlayerSettings.writeString(context, "player_name", playerName);
    }
}
