package com.tordazo.lifelineengine.topics;

import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.ArrayList;

/**
 * Posted on the bus when the story's sequence has changed. resetAll asks the screens to rebuild
 * their list instead of updating it.
 */
public class SequenceTopic {
    public ArrayList<SequenceNode> sequenceNodes;
    public boolean resetAll;

    public SequenceTopic(ArrayList<SequenceNode> sequenceNodes) {
        this(sequenceNodes, false);
    }

    public SequenceTopic(ArrayList<SequenceNode> sequenceNodes, boolean resetAll) {
        this.sequenceNodes = sequenceNodes;
        this.resetAll = resetAll;
    }
}
