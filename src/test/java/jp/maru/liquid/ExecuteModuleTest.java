/*
 * Checks that an ExecutablePlugin's execute runs apart from Kernel startup: Worker polls
 * Kernel.getInstance until it answers, and the test waits on a latch for that. The static latch
 * and the volatile flag carry the result from the worker's thread to the test.
 */
package jp.maru.liquid;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.maru.liquid.annotation.DependentPlugin;
import jp.maru.liquid.kernel.Kernel;
import jp.maru.liquid.plugin.ExecutablePlugin;
import jp.maru.liquid.plugin.SessionPlugin;

import org.junit.Test;

public class ExecuteModuleTest {

    /** Runs until it sees the booted Kernel, which it can only if boot does not wait for it. */
    @DependentPlugin(SessionPlugin.class)
    public static class Worker implements ExecutablePlugin {
        static final CountDownLatch __done = new CountDownLatch(1);
        static volatile boolean __sawBoot;

        public void init() {}

        public void execute() {
            // At most 300 tries 100 ms apart, about 30 seconds, which fits inside the test's
            // 60-second wait.
            for (int i = 0; i < 300 && !__sawBoot; i++) {
                try {
                    __sawBoot = Kernel.getInstance() != null;
                } catch (NullPointerException notYet) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
            // Counted down whether or not boot was seen, so the test checks the flag separately.
            __done.countDown();
        }
    }

    @Test
    public void executableRunsOnItsOwnThreadWithoutHoldingBoot() throws Exception {
        Server.boot();
        assertTrue(Worker.__done.await(60, TimeUnit.SECONDS));
        assertTrue(Worker.__sawBoot);
    }
}
