package jp.maru.liquid.plugin.http;

import java.util.Enumeration;

/**
 * HTTPセッション
 */
public interface HttpSession {

  /**
   * 属性を取得します。
   * @param name キー
   * @return 属性値
   */
  public Object getAttribute(String name);

  /**
   * 属性名を取得します。
   * @return 属性名
   */
  public Enumeration<String> getAttributeNames();

  /**
   * セッションIDを取得します。
   * @return セッションID
   */
  public String getId();

  /**
   * 属性を設定します。
   * @param name キー
   * @param value 属性値
   */
  public void setAttribute(String name, Object value);

  /**
   * 属性を削除します。
   * @param name キー
   */
  public void removeAttribute(String name);
}
