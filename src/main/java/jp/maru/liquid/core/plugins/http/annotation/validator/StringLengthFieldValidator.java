package jp.maru.liquid.core.plugins.http.annotation.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * バリデート 文字列型アノテーション
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface StringLengthFieldValidator {
  /**
   * バリデートエラー時のメッセージ
   * @return
   */
  String message();

  /**
   * バリデート対象の文字列の最低文字数。無指定の場合は無制限扱い。
   * @return
   */
  int minLength() default -1;

  /**
   * バリデート対象の文字列の最大文字数。無指定の場合は無制限扱い。
   * @return
   */
  int maxLength() default -1;

  /**
   * バリデート時に文字列のトリムを行う場合はtrue。
   * @return
   */
  boolean trim() default true;
}
