/*
 * Boots the framework as a process-wide singleton. startup builds the one Kernel, and its
 * constructor loads and initializes modules, then loads, checks and initializes plugins and plugs
 * them into the modules. Last, it starts a thread that only waits. Both managers come from Spring
 * XML files on the classpath, and getInstance fails until startup has returned successfully.
 */
package jp.maru.liquid.kernel;

import java.util.List;

import jp.maru.liquid.plugin.Plugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * カーネル
 */
public class Kernel {


    /** Liquid Frameworkのバージョン */
    public static final String VERSION   = "0.5.2";

    private static final Logger logger =
        LoggerFactory.getLogger(Kernel.class);

    private static Kernel __kernel;

    private ModuleManager _moduleManager;
    private PluginManager _pluginManager;

    private Thread _bootThread;

    /**
     * A second call throws; if the constructor throws, __kernel stays null.
     */
    public static void startup() {
        if (__kernel != null) {
            throw new IllegalStateException("Already Kernel startup.");
        }

        __kernel = new Kernel();
    }

    /**
     * Throws NullPointerException instead of returning null while startup has not completed.
     */
    public static Kernel getInstance() {
        if (__kernel == null) {
            throw new NullPointerException("Kernel is not running.");
        }
        else {
            return __kernel;
        }
    }

    /**
     * Modules must load before plugins, because loadPlugins hands the plugins to the module
     * manager that loadModules sets.
     */
    private Kernel() {
        // Send logo to logger
        logger.info("Liquid Framewok " + VERSION);

        // Init modules
        loadModules();

        // Init plugins
        loadPlugins();

        // Start boot thread
        _bootThread = new Thread(new Runnable() {
            // The thread blocks in wait() on the Runnable's own monitor and ends on interruption,
            // which it logs.
            public synchronized void run() {
                try {
                    wait();
                }
                catch (InterruptedException ie) {
                    logger.error("Interrupted " + ie);
                }
            }
        });
        _bootThread.start();
    }

    /**
     * Load and mapping Module settings from XML.
     */
    private void loadModules() {
        try {
            ApplicationContext context =
                    new ClassPathXmlApplicationContext("module.xml");

            _moduleManager = (ModuleManager)context.getBean("moduleManager");

            // Module init runs before any plugin is loaded, so init code cannot rely on plugged
            // plugins.
            _moduleManager.initModules();
        }
        catch (Exception e) {
            logger.error("Module initialize error.", e);
            throw new RuntimeException("Module initialize error.", e);
        }
    }

    /**
     * Load and mapping Plugin settings from XML.
     */
    private void loadPlugins() {

        // Dependencies are checked before any plugin's init runs, and plugins are initialized
        // before they are plugged into modules.
        try {
            ApplicationContext context =
                new ClassPathXmlApplicationContext("plugin.xml");
            _pluginManager = (PluginManager)context.getBean("pluginManager");

            // 依存解決
            _pluginManager.validatePluginDependence();

            // プラグイン初期化
            _pluginManager.initPlugins();

            // プラグイン接続
            _moduleManager.plugPlugins(_pluginManager);
        }
        catch (Exception e) {
            // Only Exception subclasses are wrapped; PluginNotLoadedError extends Error and passes
            // through this catch.
            logger.error("Plugin initialize error.", e);
            throw new RuntimeException("Plugin initialize error.", e);
        }
    }


    /**
     * Liquidプラグインをすべて取得します．
     * @return プラグインのリスト
     */
    public List<? extends Plugin> getPlugins() {
        return _pluginManager.getPlugins();
    }
}
