/*
 * Presents the request's session attributes as a Map, turning every key into a String with
 * toString. A null session reads as empty, and only put passes true to getSession. Every operation
 * that touches the session locks on it. entrySet caches a snapshot, which put, remove, clear and
 * Entry.setValue discard.
 */
package jp.maru.liquid.core.plugins.http;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpSession;

/**
 * <p>セッションにアクセスする為のオブジェクトです。Mapクラスの機能としてセッ
 * ションにアクセスします。アクセスされるのはセッションの **session.getAttribute()**
 * で、キー値は文字列に変換されます。したがって、セッション内で当マップを
 * 使用すれば、通常のセッションアクセスにアクセスすることが可能です。</p>
 *
 *
 * @param <K>
 * @param <V>
 */
@SuppressWarnings("unchecked")
public class SessionMap<K, V> extends AbstractMap<K, V> {
	protected HttpSession 			_session;
	protected Set<Entry<K, V>> 	_entries;
	protected HttpRequest			_request;

	public SessionMap(HttpRequest request) {
		this._request = request;
		this._session = _request.getSession(false);
	}

	@Override
	public void clear() {
		if (_session == null)
			return;

		synchronized (_session) {
			this._entries = null;
			Enumeration attributeNamesEnum = _session.getAttributeNames();
			while (attributeNamesEnum.hasMoreElements())
				_session.removeAttribute((String)attributeNamesEnum.nextElement());
		}
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		if (_session == null)
			return Collections.EMPTY_SET;

		synchronized (_session) {
			if (_entries == null) {
				_entries = new HashSet<Map.Entry<K, V>>();
				for (Enumeration<?> enumeration = _session.getAttributeNames();
					enumeration.hasMoreElements(); ) {
					// Each entry captures its value when the set is built, so the cached set shows
					// the session as it was then until a call clears the cache.
					String key = enumeration.nextElement().toString();
					final Object value = _session.getAttribute(key);

					_entries.add(new Entry<K, V>() {
						@Override
						public boolean equals(Object obj) {
							Entry<K, V> entry = (Entry<K, V>) obj;
							return (key == null ? entry.getKey() == null : key.equals(entry.getKey())) &&
									(value == null ? entry.getValue() == null : value.equals(entry.getValue()));
						}

						@Override
						public int hashCode() {
							return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
						}

						@Override
						public K getKey() {
							return (K) key;
						}

						@Override
						public V getValue() {
							return (V) value;
						}

						@Override
						public V setValue(Object obj) {
							// Writes through to the session and drops the cache, but returns the
							// value captured when the entry was built.
							_entries = null;
							_session.setAttribute(key, obj);
							return (V) value;
						}
					});
				}
			}
		}
		return _entries;
	}

	@Override
	public V get(Object key) {
		if (_session == null)
			return null;

		synchronized (_session) {
			return (V) _session.getAttribute(key.toString());
		}
	}

	@Override
	public V put(K key, V value) {
		// Locking on this guards the lazy session lookup, since _session may still be null and so
		// cannot serve as the lock.
		synchronized (this) {
			if (_session == null)
				_session = _request.getSession(true);
		}

		synchronized (_session) {
			_entries = null;
			V old = get(key);
			_session.setAttribute(key.toString(), value);
			return old;
		}
	}

	@Override
	public V remove(Object key) {
		if (_session == null) return null;

		synchronized (_session) {
			_entries = null;
			V value = get(key);
			_session.removeAttribute(key.toString());
			return value;
		}
	}

	@Override
	public boolean containsKey(Object key) {
		if (_session == null) return false;

		synchronized (_session) {
			// A stored null and a missing attribute both count as absent.
			return _session.getAttribute(key.toString()) != null;
		}
	}
}
