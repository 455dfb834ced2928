/*
 * Annotation for a method or type that names one Plugin class; runtime retention lets it be read
 * by reflection while the program runs.
 */
package jp.maru.liquid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.maru.liquid.plugin.Plugin;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Plug
{
    public Class<? extends Plugin> value();
}
