package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.veldanix.server.VeldanixServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * A game activity handed to GdprHelper, with the Veldanix server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected VeldanixServer server;
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        server = new VeldanixServer();
        // GdprHelper caches the policies for the whole process; each test is a new process here.
        Field policies = GdprHelper.class.getDeclaredField("popUpWindowDto");
        policies.setAccessible(true);
        policies.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GdprHelper.getInstance().setActivity(game);
    }

    @After
    public void stopServer() {
        server.close();
    }

    protected SharedPreferences prefs() {
        return game.getSharedPreferences(game.getPackageName() + ".promotion", Context.MODE_PRIVATE);
    }

    /**
     * Builds and shows the activity that the game was last asked to start.
     */
    protected <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs the main thread's tasks until done, as the app's main loop would.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
