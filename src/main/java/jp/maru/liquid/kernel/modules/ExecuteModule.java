/*
 * Module that starts each plugged ExecutablePlugin on a thread from its own cached pool.
 */
package jp.maru.liquid.kernel.modules;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.maru.liquid.annotation.Plug;
import jp.maru.liquid.plugin.ExecutablePlugin;
import jp.maru.liquid.plugin.Plugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 実行モジュール
 */
public class ExecuteModule extends AbstractModule {

    private static final Logger logger =
        LoggerFactory.getLogger(ExecuteModule.class);

    /** プラグイン実行用のExecutor */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * plug returns once the task is handed to the pool, so a long-running execute does not hold up
     * the plugging of later plugins.
     */
    @Plug(ExecutablePlugin.class)
    public void plug(final Plugin plugin) {
        logger.info("Execute " + plugin.getClass().getSimpleName());

        executor.execute(new Runnable() {
            public void run() {
                ((ExecutablePlugin)plugin).execute();
            }
        });
    }

    @Override
    public String toString() {
        return "ExecutableModule";
    }
}
