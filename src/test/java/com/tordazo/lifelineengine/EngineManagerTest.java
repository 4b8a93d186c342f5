/*
 * Checks the story engine's rules directly: the timing of nodes, name input, choices, rewinds and
 * what survives a new process. Each test starts from the same point, because the @Before hook
 * starts the shared engine with the phone scheduler and triggers the Start waypoint. That leaves
 * four nodes ending in a text input. texts() renders the sequence as "type:processed value"
 * strings, so asserts pin node types next to their text, such as 3 on choice nodes and 8 on the
 * text input.
 */
package com.tordazo.lifelineengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;
import com.tordazo.lifelinebase.AppTestBase;
import com.tordazo.lifelinebase.NotificationSchedulerPhoneImpl;
import com.tordazo.lifelineengine.data.SequenceNode;
import com.tordazo.lifelineengine.topics.SequenceTopic;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The story rules, through the engine as the screens and receivers use it.
 */
public class EngineManagerTest extends AppTestBase {
    private EngineManager engine;

    @Before
    public void startStory() {
        engine = engine();
        // The engine is started with a scheduler before the first waypoint is triggered.
        engine.start(NotificationSchedulerPhoneImpl.sharedInstance(app));
        engine.triggerWaypoint("Start");
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (SequenceNode node : engine.getSequence()) {
            texts.add(node.getType() + ":" + node.getProcessedValue());
        }
        return texts;
    }

    private SequenceNode last() {
        return engine.getSequence().get(engine.getSequence().size() - 1);
    }

    @Test
    public void nodesComeAfterTheirDelaysInNormalSpeedAndAtOnceInFast() {
        // Times are taken relative to the first node: the second comes 10000 ms later, the third
        // 12000 ms and the text input 13000 ms.
        long start = engine.getSequence().get(0).getAvailableTime();
        List<Long> times = new ArrayList<>();
        for (SequenceNode node : engine.getSequence()) {
            times.add(node.getAvailableTime() - start);
        }
        // The text input waits for its answer: "next" is not followed yet.
        assertEquals(List.of(0L, 10000L, 12000L, 13000L), times);
        assertEquals(8, last().getType());

        engine.setGameSpeed("Fast");
        engine.setTextInput("Ada", "Start");
        // At Fast the three nodes after the name, indexes 4 to 6, all share the input's time of
        // start + 13000, so none of them waits.
        for (SequenceNode node : engine.getSequence().subList(4, 7)) {
            assertEquals(start + 13000, node.getAvailableTime());
        }
    }

    @Test
    public void nameAndChoicesLeadThroughTheStory() {
        engine.setTextInput("Ada", "Start");
        // Index 3 is the text input; it keeps the given name as both its input and processed
        // value, and later text substitutes that name.
        SequenceNode input = engine.getSequence().get(3);
        assertEquals("Ada", input.getInputValue());
        assertEquals("Ada", input.getProcessedValue());
        assertEquals("2:Good to meet you, Ada.", texts().get(4));
        // The message before the choice names the waypoint whose answers it offers.
        assertEquals("Name", engine.getSequence().get(5).getRelatedWaypoint());
        // The choice node's processed value is its waypoint, its rewind key is its own index 6 as
        // text, and its input stays null until an answer is picked.
        assertEquals(3, last().getType());
        assertEquals("Name", last().getProcessedValue());
        assertEquals("6", last().getRewindKey());
        assertNull(last().getInputValue());

        engine.triggerWaypoint("Repair");
        // Triggering a waypoint records it as the open choice's input value.
        assertEquals("Repair", engine.getSequence().get(6).getInputValue());
        // Repair's message, then Chapter2 by "next", which ends in its one-way choice.
        assertEquals(List.of("2:I patched the coolant line. My hands are burned, but the lights are back.",
                "2:Chapter 2: The hatch",
                "2:There's a sealed hatch at the end of the corridor. I'm opening it.",
                "3:Chapter2"), texts().subList(7, 11));
        // The chapter's one-way choice offers a single answer.
        assertEquals(1, engine.getChoices("Chapter2").size());

        engine.triggerWaypoint("Hatch");
        assertEquals("Hatch", engine.getSequence().get(10).getInputValue());
        assertEquals(List.of("2:Ada, something is moving in the dark.", "11:Signal lost."), texts().subList(11, 13));
    }

    @Test
    public void rewindToChoiceOpensItAgainAndDropsWhatCameAfter() {
        engine.setTextInput("Ada", "Start");
        engine.triggerWaypoint("Vent");
        engine.triggerWaypoint("Hatch");

        // The key joins the picked waypoint with the choice's index, "Vent" plus "6". The rewind
        // keeps nodes 0 to 6 and clears the choice's answer.
        engine.rewindToChoice("Vent6");
        assertEquals(7, engine.getSequence().size());
        assertNull(last().getInputValue());

        engine.triggerWaypoint("Repair");
        // The reopened choice accepts another branch, whose message lands at index 7.
        assertTrue(texts().get(7).startsWith("2:I patched"));
    }

    public static class TopicRecorder {
        final List<SequenceTopic> topics = new ArrayList<>();

        @Subscribe
        public void onSequence(SequenceTopic topic) {
            topics.add(topic);
        }
    }

    @Test
    public void rewindToChapterReplaysItFromItsStart() {
        TopicRecorder recorder = new TopicRecorder();
        // Records every SequenceTopic posted on the bus, so the reset that the rewind posts can be
        // inspected.
        BusProvider.getInstance().register(recorder);
        engine.setTextInput("Ada", "Start");
        engine.triggerWaypoint("Vent");
        // After Vent there are 11 nodes, with Chapter 2's heading at index 8.
        assertEquals(11, engine.getSequence().size());

        // Rewinding to a chapter already reached cuts back to its heading and plays it again, here
        // to the same 11 nodes. It posts a resetAll topic that carries the whole sequence.
        engine.rewindToChapter("Chapter2");
        assertEquals(11, engine.getSequence().size());
        assertEquals("Chapter 2: The hatch", engine.getSequence().get(8).getProcessedValue());
        SequenceTopic reset = recorder.topics.get(recorder.topics.size() - 1);
        assertTrue(reset.resetAll);
        assertEquals(11, reset.sequenceNodes.size());

        // A chapter not reached yet starts the sequence anew.
        engine.rewindToChapter("Start");
        // After the rewind to Start, Chapter2 is no longer in the sequence, so the sequence
        // restarts at its heading with three nodes.
        engine.rewindToChapter("Chapter2");
        assertEquals(List.of("2:Chapter 2: The hatch",
                "2:There's a sealed hatch at the end of the corridor. I'm opening it.",
                "3:Chapter2"), texts());
    }

    @Test
    public void stateAndLanguageSurviveANewProcess() throws Exception {
        engine.setTextInput("Ada", "Start");
        engine.setGameSpeed("Fast");
        engine.setGameOverState(true);
        engine.changeLanguage("de");
        assertEquals("Einstellungen", engine.lookUpWord("hud_settings"));
        List<String> before = texts();

        // After newProcess(), engine() returns another instance, already bridged, that restores
        // the sequence, speed, game-over state and language.
        newProcess();
        EngineManager again = engine();
        assertTrue(again != engine);
        assertTrue(again.isBridgeStarted());
        engine = again;
        assertEquals(before, texts());
        assertEquals("Fast", again.getGameSpeed());
        assertTrue(again.getGameOverState());
        assertEquals("Einstellungen", again.lookUpWord("hud_settings"));

        again.changeLanguage("ja");
        assertEquals("設定", again.lookUpWord("hud_settings"));
        // The restored engine is started with the phone scheduler before rewinding, then takes a
        // new name, whose greeting lands at index 4.
        again.start(NotificationSchedulerPhoneImpl.sharedInstance(app));
        again.rewindToChapter("Start");
        again.setTextInput("Grace", "Start");
        assertEquals("Good to meet you, Grace.", again.getSequence().get(4).getProcessedValue());
    }
}
