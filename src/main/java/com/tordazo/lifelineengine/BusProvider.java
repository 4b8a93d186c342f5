package com.tordazo.lifelineengine;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus that the engine and the screens share.
 */
public class BusProvider {
    private static Bus mBus;

    public static Bus getInstance() {
        if (mBus == null) {
            mBus = new Bus();
        }
        return mBus;
    }
}
