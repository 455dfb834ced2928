/*
 * Marks an action method for validation: ValidationInterceptor then checks setter annotations
 * against request parameters and, on any error, returns failedReturn or, with JSON, the errors
 * converted by ActionHelper.
 */
package jp.maru.liquid.core.plugins.http.annotation.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * バリデート実行用アノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface Validation {

  /**
   * バリデートエラー時の戻り値
   */
  String failedReturn() default "";

  /**
   * バリデートエラー時に返す戻り値の型
   */
  public static enum ConvertType {
    NONE,
    JSON;
  }

  /**
   * バリデートエラー時に返す戻り値の型の指定
   */
  ConvertType valueConvert() default ConvertType.NONE;
}
