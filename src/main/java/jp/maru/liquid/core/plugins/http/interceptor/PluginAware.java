/*
 * Implemented by actions that receive plugins chosen by PluginInterceptor from InjectPlugin.
 */
package jp.maru.liquid.core.plugins.http.interceptor;

import jp.maru.liquid.plugin.Plugin;

/**
 * プラグイン 注入用インターフェース
 */
public interface PluginAware {
    void setPlugin(Plugin[] plugins);
}
