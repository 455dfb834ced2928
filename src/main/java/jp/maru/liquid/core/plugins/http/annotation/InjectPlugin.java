/*
 * Lists plugin classes for an action; PluginInterceptor injects each loaded kernel plugin that is
 * an instance of a listed class.
 */
package jp.maru.liquid.core.plugins.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.maru.liquid.plugin.Plugin;

/**
 * アクションに指定したプラグインを注入するアノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface InjectPlugin {
  Class<? extends Plugin>[] value();
}
