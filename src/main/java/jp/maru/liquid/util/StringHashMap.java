/*
 * HashMap whose get returns an empty string instead of null for a missing key or a null value.
 */
package jp.maru.liquid.util;

import java.util.HashMap;

/**
 * StringMapクラス
 */
public class StringHashMap<K, V> extends HashMap<K, V> {

  /*
   * (既存のJavadocを使用)
   * @see java.util.HashMap#get(java.lang.Object)
   */
  public V get(Object key) {
    V obj = super.get(key);
    if (obj == null) {
      return (V)"";
    } else {
      return obj;
    }
  }

}
