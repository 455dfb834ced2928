/*
 * Runtime-retained type annotation listing the Interceptor classes to apply to an action; each
 * entry must be a class implementing Interceptor.
 */
package jp.maru.liquid.core.plugins.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import jp.maru.liquid.core.plugins.http.interceptor.Interceptor;

/**
 * アクションに適用させるインターセプターのクラス一覧を表すアノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface Intercept {
  Class<? extends Interceptor>[] value();
}
