package jp.maru.liquid.plugin.session;

/**
 * クエリークラス
 * @param <T>
 */
public interface Query<T> {

}
