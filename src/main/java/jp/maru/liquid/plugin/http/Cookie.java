/*
 * Mutable holder for a cookie's name, value, path, domain and maximum age, with getters, setters
 * and a readable toString.
 */
package jp.maru.liquid.plugin.http;

/**
 * Cookieクラス
 */
public class Cookie {
  String _name = null;
  String _value = null;
  String _path = null;
  String _domain = null;
  /**
   * Stays -1 until setMaxAge is called; path and domain start as null and the constructor sets
   * only name and value.
   */
  int _maxAge = -1;

  /**
   * クッキーを作成します。
   * @param name
   * @param value
   */
  public Cookie(String name, String value) {
    this._name = name;
    this._value = value;
  }

  public String getDomain() {
    return _domain;
  }

  public int getMaxAge() {
    return _maxAge;
  }

  public String getName() {
    return _name;
  }

  public String getPath() {
    return _path;
  }

  public String getValue() {
    return _value;
  }

  public void setDomain(String value) {
    _domain = value;
  }

  public void setMaxAge(int value) {
    _maxAge = value;
  }

  public void setName(String name) {
    _name = name;
  }

  public void setPath(String path) {
    _path = path;
  }

  public void setValue(String value) {
    _value = value;
  }

  /*
   * (既存のJavadocを使用)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Null fields print as the text null, so new Cookie("a","b") gives
    // COOKIE[name=a,value=b,path=null,maxAge=-1,domain=null].
    return "COOKIE[name=" + _name + ",value=" + _value + ",path=" + _path + ",maxAge=" + _maxAge + ",domain=" + _domain + "]";
  }
}
