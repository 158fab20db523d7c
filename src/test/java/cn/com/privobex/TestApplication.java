package cn.com.privobex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import cn.com.privobex.common.BaseApplication;

/**
 * The app's part in the tests: an Application that extends BaseApplication, as an app's does.
 */
public class TestApplication extends BaseApplication {

    /** Runs the main looper's posted work until done() holds, for at most five seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // The deadline is checked only between rounds, so a done() that blocks is never cut off.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives background threads time to post their results before the looper is
            // idled.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

}
