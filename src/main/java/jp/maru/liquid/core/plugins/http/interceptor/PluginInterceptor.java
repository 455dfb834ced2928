/*
 * Picks plugins for a PluginAware action: the classes named in its InjectPlugin annotation are
 * matched against the kernel's loaded plugins, and the matches are passed to setPlugin before the
 * chain continues. Other actions are invoked unchanged.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import java.util.ArrayList;
import java.util.List;

import jp.maru.liquid.core.plugins.http.ActionInvocation;
import jp.maru.liquid.core.plugins.http.annotation.InjectPlugin;
import jp.maru.liquid.kernel.Kernel;
import jp.maru.liquid.plugin.Plugin;

/**
 * Action に対してプラグインを適用させるインターセプター
 */
public class PluginInterceptor implements Interceptor {
    public String intercept(ActionInvocation invocation) {
        Object action = invocation.getAction();
        if(action instanceof PluginAware) {
            // プラグイン設定
            PluginAware actionPlugin = (PluginAware)action;
            InjectPlugin annotation = action.getClass().getAnnotation(InjectPlugin.class);

            // アノテーションで指定したプラグインのクラスを注入
            Class<? extends Plugin>[] pluginClasses = annotation.value();
            List<? extends Plugin> loadPlugins = Kernel.getInstance().getPlugins();
            List<Plugin> injectPlugins = new ArrayList<Plugin>();
            // Order follows the annotation, then the kernel list; a plugin matching two listed
            // classes (a class and its supertype, say) is added twice, and no match gives an empty
            // array.
            for(Class<? extends Plugin> pluginClass : pluginClasses) {
                for(Plugin loadPlugin : loadPlugins) {
                    if(pluginClass.isInstance(loadPlugin)) {
                        injectPlugins.add(loadPlugin);
                    }
                }
            }

            actionPlugin.setPlugin(injectPlugins.toArray(new Plugin[0]));
        }
        return invocation.invoke();
    }

}
