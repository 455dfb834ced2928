/*
 * Runtime-retained type annotation holding one string, the view to move to when validation errors
 * occur.
 */
package jp.maru.liquid.core.plugins.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * バリデートエラー時に移動するviewアノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface ErrorsTo {
  String value();
}
