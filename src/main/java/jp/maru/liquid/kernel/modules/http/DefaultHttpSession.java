/*
 * Keeps one session's id and its named attributes in memory, with every read, write and removal
 * going straight to a concurrent map, so no call order is needed and getAttributeNames returns a
 * weakly consistent enumeration that does not fail when keys change while it is walked.
 */
package jp.maru.liquid.kernel.modules.http;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import jp.maru.liquid.plugin.http.HttpSession;

public class DefaultHttpSession implements HttpSession {

	private String _id;

	/** Shared by the I/O threads; its keys can be removed while they are walked. */
	private ConcurrentHashMap<String, Object> _attributes = new ConcurrentHashMap<String, Object>();

	public DefaultHttpSession(String id){
		_id = id;
	}

	public Object getAttribute(String name) {
		return _attributes.get(name);
	}

	public Enumeration<String> getAttributeNames() {
		return _attributes.keys();
	}

	public String getId() {
		return _id;
	}

	/**
	 * ConcurrentHashMap rejects null, so a null name or value throws NullPointerException here.
	 */
	public void setAttribute(String name, Object value) {
		_attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		_attributes.remove(name);
	}
}
