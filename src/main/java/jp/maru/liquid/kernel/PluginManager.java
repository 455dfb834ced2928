/*
 * Keeps the loaded plugins in configuration order and runs the kernel's checks on them: dependency
 * validation, then initialization, then hand-out of the list. A plugin declares dependencies with
 * a @DependentPlugin annotation on its class. Each named class is satisfied by any loaded plugin
 * assignable to it.
 */
package jp.maru.liquid.kernel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.maru.liquid.annotation.DependentPlugin;
import jp.maru.liquid.plugin.Plugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * プラグインマネージャー．
 */
public class PluginManager {

    /** Logger */
    private static final Logger logger =
        LoggerFactory.getLogger(PluginManager.class);


    /** プラグインリスト */
    private List<Plugin> _plugins = new ArrayList<Plugin>();

    /** プラグイン実行用のExecutor */
    ExecutorService pluginExecutor = Executors.newCachedThreadPool();

    PluginManager() {

    }

    /**
     * プラグインを設定します．
     * @param plugins Pluginリスト
     */
    public void setPlugins(List<Plugin> plugins) {
        // Appends rather than replaces, so a second call adds to the plugins already held.
        logger.info("Loading plugins...");

        for(Plugin plugin : plugins) {
            _plugins.add(plugin);
            logger.info("+ " + plugin.getClass().getSimpleName());
        }
    }


    /**
     * Validate plugins dependence.
     */
    public void validatePluginDependence() {
        logger.info("Validate plugin dependence...");
        for(Plugin plugin : _plugins) {
            DependentPlugin dependentPlugin =
                plugin.getClass().getAnnotation(DependentPlugin.class);

            // Plugins without the annotation pass at once.
            if (dependentPlugin == null) {
                // dependent plugin is no specified.
                logger.info("  " + plugin.getClass().getSimpleName() +
                    " dependence: PASS");

                continue;
            }

            Class<? extends Plugin>[] dependentPluginClasses =
                dependentPlugin.value();

            // The first missing class stops validation with PluginNotLoadedError and leaves later
            // plugins unchecked; an empty value array passes. A plugin that names a type it
            // implements itself satisfies its own dependency.
            for(Class<? extends Plugin> dependentPluginClass :
                dependentPluginClasses)  {

                if (!hasPlugin(dependentPluginClass)) {
                    logger.error("  " + plugin.getClass().getSimpleName() +
                        " dependence: ERROR");

                    throw new PluginNotLoadedError(
                        plugin.getClass().getSimpleName() + " depend on " +
                        dependentPluginClass.getSimpleName());
                }
            }

            logger.info("  " + plugin.getClass().getSimpleName() + " dependence: OK");
        }
    }

    /**
     * プラグインすべてを初期化します．
     */
    public void initPlugins() {
        // Plugins are initialized in list order, not dependency order, so a plugin's init may run
        // before the plugins it depends on.
        for(Plugin plugin : _plugins){
            logger.info("Initialize " + plugin.getClass().getSimpleName());
            plugin.init();
        }
    }


    /**
     * 指定したクラスのプラグインが読み込まれているか判定します．
     * @param pluginClass 判定するプラグインのクラス
     * @return 読み込まれていればtrue
     */
    public boolean hasPlugin(Class<? extends Plugin> pluginClass) {

        for(Plugin plugin : _plugins) {
            // isAssignableFrom also matches subclasses and implementations, e.g. asking for an
            // interface returns true when any loaded plugin implements it.
            if (pluginClass.isAssignableFrom(plugin.getClass())){
                return true;
            }
        }

        return false;
    }


    /**
     * プラグインリストを返します．
     * コピーを生成して返します.
     * @return プラグインリストのコピー
     */
    @SuppressWarnings("unchecked")
    public List<? extends Plugin> getPlugins() {
        // The clone is a shallow copy: callers may change the returned list without touching
        // _plugins, but the Plugin objects are shared. The cast requires _plugins to remain an
        // ArrayList.
        return (List<? extends Plugin>)((ArrayList<Plugin>)_plugins).clone();
    }
}
