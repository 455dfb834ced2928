package jp.maru.liquid.plugin.http;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

/**
 * HTTPリクエストインターフェース
 */
public interface HttpRequest {

  /**
   * 文字コードをセットします。
   * @param encoding 文字コード
   */
  public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException;

  /**
   * 属性を取得します。
   * @param name キー
   * @return 属性値
   */
  public Object getAttribute(String name);

  /**
   * クッキーを取得します。
   * @return クッキーの配列
   */
  public Cookie[] getCookies();

  /**
   * HTTPメソッドを取得します。
   * @return HTTPメソッド
   */
  public String getMethod();

  /**
   * サーバー名を取得します。
   * @return サーバー名
   */
  public String getServerName();

  /**
   * セッションを取得します。
   * @return HTTPセッション
   */
  public HttpSession getSession();

  /**
   * セッションを取得します。
   * @param create
   * @return HTTPセッション
   */
  public HttpSession getSession(boolean create);

  /**
   * パラメーターを取得します。
   * @param name キー
   * @return パラメーター値
   */
  public String getParameter(String name);

  /**
   * パラメーター名を取得します。
   * @return パラメーター名
   */
  public Enumeration<String> getParameterNames();

  /**
   * クエリー文字列を取得します。
   * @return クエリー文字列
   */
  public String getQueryString();

  /**
   * URIを取得します。
   * @return URI
   */
  public String getRequestURI();

  /**
   * 属性を削除します。
   * @param name キー
   */
  public void removeAttribute(String name);

  /**
   * 属性を追加します。
   * @param name キー
   * @param value 属性値
   */
  public void setAttribute(String name, Object value);
}
