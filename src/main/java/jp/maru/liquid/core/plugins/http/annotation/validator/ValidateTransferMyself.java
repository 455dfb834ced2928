/*
 * ValidationInterceptor returns failedReturn instead of invoking when the session entry under the
 * action's class name is not this same action instance.
 */
package jp.maru.liquid.core.plugins.http.annotation.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ボードバック時にバリデート用のセッションデータを持つアクションが自身のものかどうかのチェック用アノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface ValidateTransferMyself {
  String failedReturn();
}
