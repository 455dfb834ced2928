package jp.maru.liquid.util;

import java.security.SecureRandom;

/**
 * 暗号関連のユーティリティクラス
 */
public class CryptUtils {

  /** Letters and digits only, so the result is safe in a cookie value. */
  private static final String CHARACTERS =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private static final SecureRandom __random = new SecureRandom();

  /**
   * ランダムな文字列を生成します。
   * @param length 文字数
   * @return ランダム文字列
   */
  public static String createRandomString(int length) {
    // A negative length throws NegativeArraySizeException here, and a length of 0 gives an empty
    // string.
    StringBuilder buffer = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      // nextInt(62) gives each of the 62 characters an equal chance at every position.
      buffer.append(CHARACTERS.charAt(__random.nextInt(CHARACTERS.length())));
    }
    return buffer.toString();
  }
}
