package com.tordazo.lifelineengine.data;

/**
 * The answers that a waypoint offers the player.
 */
public class Category {
    public Action[] array;

    public Category(Action[] array) {
        this.array = array;
    }

    public Action getActionOne() {
        return array[0];
    }

    public Action getActionTwo() {
        return array[1];
    }
}
