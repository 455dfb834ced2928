package jp.maru.liquid.plugin.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * HTTPレスポンス
 */
public interface HttpResponse {
  /**
   * These codes are the standard HTTP status values, so they can be passed directly to setStatus
   * or sendError.
   */
  final int SC_OK = 200;
  final int SC_MOVED_TEMPORARILY = 302;
  final int SC_NOT_FOUND = 404;

  /**
   * クッキーを設定します。
   * @param cookie
   */
  void addCookie(Cookie cookie);

  /**
   * ヘッダー情報を設定します。
   * @param name キー
   * @param value 値
   */
  void addHeader(String name, String value);

  /**
   * レスポンスOutputStreamを取得します。
   * @return OutputStream
   * @throws IOException
   */
  OutputStream getOutputStream() throws IOException;

  /**
   * レスポンスWriterを取得します。
   * @return PrintWriter
   * @throws IOException
   */
  PrintWriter getWriter() throws IOException;

  /**
   * Bufferをフラッシュします。
   */
  public void flushBuffer() throws IOException;

  /**
   * エラーをレスポンスします。
   * @param errorCode
   * @throws IOException
   */
  void sendError(int errorCode) throws IOException;

  /**
   * リダイレクトを指示します。
   * @param uri
   */
  void sendRedirect(String uri);

  /**
   * ステータスコードを設定します。
   * @param statusCode
   */
  void setStatus(int statusCode);

  /**
   * コンテントタイプを設定します。
   * @param type コンテントタイプ
   */
  void setContentType(String type);

}
