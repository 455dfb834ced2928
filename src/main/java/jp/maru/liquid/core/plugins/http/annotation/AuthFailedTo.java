/*
 * Runtime-retained class annotation naming the result AuthorizeInterceptor returns, instead of
 * invoking the action, when authorize fails.
 */
package jp.maru.liquid.core.plugins.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 認証が失敗した場合の遷移先を定義するアノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface AuthFailedTo {
  String value();
}
