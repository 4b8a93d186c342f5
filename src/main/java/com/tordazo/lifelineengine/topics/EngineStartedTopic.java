package com.tordazo.lifelineengine.topics;

/**
 * Posted on the bus once the engine has started.
 */
public class EngineStartedTopic {
}
