/*
 * Base class for these Robolectric tests. The site that answers the app's requests is started once
 * per class, each test gets a fresh native library folder, and waitFor steps the main looper while
 * it polls a condition.
 */
package ru.talrolor.kino.hd;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** The app's host for a test: the stand-in site up, a native library folder for SoLoader, the main looper idled on demand. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SiteTest {
    @BeforeClass
    public static void site() throws Exception {
        StandIn.start();
    }

    @Before
    public void host() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // A new temporary directory for every test, set on the application's info before any
        // screen of the test is built.
        info.nativeLibraryDir = Files.createTempDirectory("so").toString();
    }

    /** Idles the main looper until the condition holds (requests answer on other threads); fails after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the looper, checks the condition, then checks the deadline, so the
        // condition is tested once more after the last idle. With 50 ms sleeps that is about 400
        // rounds at most in 20 s. A condition that throws ends the wait with that exception.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen did not change in time");
            Thread.sleep(50);
        }
    }
}
