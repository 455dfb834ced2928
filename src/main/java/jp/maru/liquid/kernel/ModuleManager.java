/*
 * Holds the configured modules, initializes them in list order and connects loaded plugins to
 * them. For each module, reflection reads the @Plug annotation on its public plug(Plugin) method
 * and, when the module has a strategy, the @Plug on the strategy class. A plugin is plugged only
 * if it is an instance of both classes. plugPlugins must run after the plugin list is filled, as
 * Kernel does.
 */
package jp.maru.liquid.kernel;

import java.util.ArrayList;
import java.util.List;

import jp.maru.liquid.annotation.Plug;
import jp.maru.liquid.kernel.modules.Module;
import jp.maru.liquid.kernel.modules.strategy.Strategy;
import jp.maru.liquid.plugin.Plugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * モジュールマネージャー．
 */
public class ModuleManager {

    /** Logger */
    private static final Logger logger =
        LoggerFactory.getLogger(ModuleManager.class);


    /** モジュールリスト */
    private List<Module> _modules= new ArrayList<Module>();


    /**
     * Package-private, so instances come from this package or from reflection-based configuration.
     */
    ModuleManager() {

    }

    /**
     * モジュールを設定します．
     * @param modules モジュールのリスト
     */
    public void setModules(List<Module> modules) {
        // Entries are appended, so a second call keeps both lists; the strategy is read here only
        // for the log line.
        logger.info("Loading modules...");
        for(Module module : modules){
            _modules.add(module);

            Strategy st = module.getStrategy();

            logger.info("+ " + module.getClass().getSimpleName() +
                (st != null ? "[" + st.getClass().getSimpleName() + "]" : ""));
        }
    }

    /**
     * モジュールをすべて初期化します．
     */
    public void initModules() {
        // Modules are initialized in the order setModules received them.
        for(Module module : _modules){
            logger.info("Initialize " + module.getClass().getSimpleName());
            module.init();
        }
    }

    /**
     * 各モジュールにアノテーションでプラグインを接続します．
     * @param pluginManager PluginManager
     */
    @SuppressWarnings("unchecked")
    void plugPlugins(PluginManager pluginManager) {

        try {
            // モジュールごとにループ
            // つなぎ込むプラグインのクラスを下記独自アノテーションから取得:
            // @Plug
            // public void plug(Plugin plugin) {}
            for(Module module : _modules) {

                Strategy strategy = module.getStrategy();

                // getMethod resolves the most-derived public plug. A subclass that overrides plug
                // with its own @Plug, as AsyncHttpServerModule does, is therefore matched on that
                // annotation and not on its parent's. Without @Plug on the method, plug is null
                // and the next line throws.
                Plug plug = module.getClass().
                    getMethod("plug", Plugin.class).getAnnotation(Plug.class);

                Class<? extends Plugin> pluginClass = plug.value();
                Class<? extends Plugin> strategyPluginClass = null;

                if (strategy != null) {
                    Plug strategyPlug = strategy.getClass().
                        getAnnotation(Plug.class);
                    // A strategy class must also carry @Plug, or this line throws
                    // NullPointerException.
                    strategyPluginClass = strategyPlug.value();
                }

                // プラグインの中から適合したものを抽出
                for(Plugin plugin : pluginManager.getPlugins()) {

                    // Example: a module with @Plug(HttpServerPlugin.class) and a strategy whose
                    // @Plug names some class S receives only plugins that are instances of both;
                    // one plugin may be plugged into several modules.
                    if (pluginClass.isInstance(plugin)) {

                        if (strategyPluginClass == null ||
                            (strategyPluginClass != null &&
                            strategyPluginClass.isInstance(plugin))) {
                            logger.info("Plug " +
                                plugin.getClass().getSimpleName() + " to " +
                                module.getClass().getSimpleName() +
                                (strategy != null ?
                                "[" + strategy.getClass().getSimpleName() +
                                 "]" : ""));

                            module.plug(plugin);
                        }
                    }
                }
            }
        }
        catch (NoSuchMethodException nsme) {
            // Only a missing plug method is wrapped here; other failures, including those thrown
            // by module.plug, propagate unchanged.
            logger.error("Plug error.", nsme);
            throw new RuntimeException("Plug error.", nsme);
        }
    }

}
