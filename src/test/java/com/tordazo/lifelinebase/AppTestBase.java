/*
 * Gives each Robolectric test a fresh process state. Before every test it nulls the cached
 * singletons by reflection and marks no screen visible, so the first getInstance call in the test
 * builds a new instance.
 */
package com.tordazo.lifelinebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tordazo.lifelineengine.BusProvider;
import com.tordazo.lifelineengine.EngineManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Robolectric keeps static fields between tests: each test starts with a new engine, bus and
 * schedulers, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    /**
     * Any singleton left set would carry the previous test's sequence or other state into this
     * one.
     */
    @Before
    public void newProcess() throws Exception {
        clear(EngineManager.class, "mInstance");
        clear(BusProvider.class, "mBus");
        clear(NotificationSchedulerPhoneImpl.class, "mSharedInstance");
        clear(NotificationSchedulerWatchImpl.class, "mSharedInstance");
        clear(WearStoryActivity.class, "wearStoryActivity");
        clear(AudioEngine.class, "mSharedInstance");
        Field visible = LifeLineApplication.class.getDeclaredField("activityVisible");
        visible.setAccessible(true);
        visible.set(null, false);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The static field is looked up by name, so renaming any of these fields makes every test fail
     * here with NoSuchFieldException.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The first call after newProcess builds a new engine, which reads story.json and the saved
     * state at that moment.
     */
    protected EngineManager engine() {
        return EngineManager.getInstance(app);
    }

    /**
     * lookUpWord answers with the key itself where the words file lacks it.
     */
    protected String word(String key) {
        return engine().lookUpWord(key);
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
