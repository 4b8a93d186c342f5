package com.tordazo.lifelineengine.topics;

import com.tordazo.lifelineengine.data.SequenceNode;

import java.util.ArrayList;

/**
 * The nodes that a notification scheduler is to set alarms for.
 */
public class ScheduleTopic {
    public ArrayList<SequenceNode> sequenceNodes;

    public ScheduleTopic(ArrayList<SequenceNode> sequenceNodes) {
        this.sequenceNodes = sequenceNodes;
    }
}
