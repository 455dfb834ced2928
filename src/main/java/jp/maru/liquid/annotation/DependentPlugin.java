/*
 * Annotation for a type that lists the Plugin classes it depends on; runtime retention lets this
 * list be read by reflection.
 */
package jp.maru.liquid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.maru.liquid.plugin.Plugin;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DependentPlugin
{
    public Class<? extends Plugin>[] value();
}
