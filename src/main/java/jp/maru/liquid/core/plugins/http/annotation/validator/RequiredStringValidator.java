package jp.maru.liquid.core.plugins.http.annotation.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * バリデート 必須型アノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface RequiredStringValidator {
  /**
   * バリデートエラー時のメッセージ
   * @return
   */
  String message();
}
