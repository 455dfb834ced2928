/*
 * Adapts an HttpCore request to the plugin HttpRequest interface by parsing everything up front in
 * the constructor: method, cookies, form-encoded body parameters, query parameters, request path
 * and Host. Parameter values stay URL-encoded until setCharacterEncoding decodes them in place.
 * Sessions are obtained lazily through the attached HttpGenericListener, which hands the result
 * back through setSession. Attributes live in a per-request map.
 */
package jp.maru.liquid.kernel.modules.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import jp.maru.liquid.plugin.http.Cookie;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpCoreRequest implements HttpRequest {
	
	private static final Logger logger = LoggerFactory.getLogger(HttpCoreRequest.class);

	private String _requestUri;
	private String _method;
	private String _query;
	private String _serverName;
	private Map<String, String> _parameterMap;
	private Cookie[] _cookies;
	
	private HttpGenericListener _eventListener;
	private HttpSession _session;
	private Map<String, Object> _attributes = new HashMap<String, Object>();
	
	private int _hashCode;
	
	public HttpCoreRequest(org.apache.http.HttpRequest request){
		
		try {
			// Uppercased so callers can compare against "GET" or "POST" whatever case the client
			// sent.
			_method = request.getRequestLine().getMethod().toUpperCase();

			Header headerCookie = request.getFirstHeader("Cookie");
			if(headerCookie != null){
				List<Cookie> cookieList = new ArrayList<Cookie>();
				// Multiple Cookie Parse
				StringTokenizer tokenizer = new StringTokenizer(headerCookie.getValue(), ";,");
				// Splits on both ';' and ',' and skips tokens without '='. Names and values are
				// trimmed, so "a=1; b = 2" yields a=1 and b=2.
				while(tokenizer.hasMoreTokens()){
					String cookieLine =  tokenizer.nextToken();
					int delmIndex = cookieLine.indexOf('=');
					if(delmIndex == -1){
						continue;
					}
					String cookieName = cookieLine.substring(0, delmIndex).trim();
					String cookieValue = cookieLine.substring(delmIndex + 1).trim();
					cookieList.add(new Cookie(cookieName, cookieValue));
				    // The array is rebuilt after each cookie is added, so a header with no valid
				    // pair leaves _cookies null.
				    _cookies = cookieList.toArray(new Cookie[0]);
				}
			}
			if(request instanceof HttpEntityEnclosingRequest){
				HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
				Header contentType = entity.getContentType();
				// Only the first line of a form-encoded body is read, using the platform default
				// charset. Body parameters are mapped before query parameters, so a name present
				// in both ends up with its query value.
				if(contentType != null && contentType.getValue().toLowerCase().trim().startsWith("application/x-www-form-urlencoded")){
					BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
					mapQuery(reader.readLine());
				}
			}
			String uri = request.getRequestLine().getUri();
			// For "/path?a=1&b" the path is "/path", the query is "a=1&b" and only a=1 is mapped.
			// Without '?' the query stays null, and "/path?" leaves an empty query that is not
			// mapped.
			int index = uri.indexOf('?');
			if(index != -1){
				_query = uri.substring(index+1);
				_requestUri = uri.substring(0,index);
				if(_query.length() > 0){
					mapQuery(_query);
				}
			}else{
				_requestUri = uri;
			}
			// Host header as sent, including any port; an empty string when the header is absent.
			if( request.getFirstHeader("Host") != null){
				_serverName = request.getFirstHeader("Host").getValue();
			}else{
				_serverName = "";
			}
		}catch(IOException ioe){
			// If reading the body fails, the fields parsed after it (path, query, server name)
			// stay null.
			logger.warn(ioe.toString(), ioe);
			ioe.printStackTrace();
		}
		Random rand = new Random();
		// Each request gets a random hash code. Since equals is not overridden, two requests are
		// equal only when they are the same object.
		_hashCode = rand.nextInt();
	}
	
	/**
	 * Decodes every stored value in place with the given charset. A second call would decode
	 * again, so it belongs once, before values are read.
	 */
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		if(_parameterMap == null){
			return;
		}
		for(Map.Entry<String,String> entry:_parameterMap.entrySet()){
			entry.setValue(URLDecoder.decode(entry.getValue(), encoding));
		}
	}

	public Cookie[] getCookies() {
		return _cookies;
	}

	public String getMethod() {
		return _method;
	}

	public String getParameter(String name) {
		if(_parameterMap == null){
			return null;
		}
		return _parameterMap.get(name);
	}

	public Enumeration<String> getParameterNames() {
		if(_parameterMap == null){
			return NULL_ENUMERATION;
		}
		final Iterator<String> iterator = _parameterMap.keySet().iterator();
		return new Enumeration<String>(){
			
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			public String nextElement() {
				return iterator.next();
			}
		};
	}

	public String getQueryString() {
		return _query;
	}

	public String getRequestURI() {
		return _requestUri;
	}

	public String getServerName() {
		return _serverName;
	}

	public HttpSession getSession() {
		return getSession(true);
	}

	/**
	 * While no session is held, each call asks the listener, which looks one up or creates one and
	 * stores it through setSession. A listener must therefore be attached first.
	 */
	public HttpSession getSession(boolean create) {
		if(_session == null){
			_eventListener.beforeGetSession(create);
		}
		return _session;
	}
	

	/**
	 * Splits on '&' and stores the raw pairs. A later duplicate name overwrites an earlier one and
	 * tokens without '=' are dropped, so "x=1&x=2&y" maps x to "2".
	 */
	private void mapQuery(String query){
		if(query == null){
			return;
		}
		if(_parameterMap == null){
			_parameterMap = new HashMap<String, String>();
		}
		StringTokenizer tokenizer = new StringTokenizer(query, "&");
		while(tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken();
			int delmIndex = token.indexOf('=');
			if(delmIndex == -1){
				continue;
			}
			String name = token.substring(0, delmIndex);
			String value = token.substring(delmIndex + 1);
			_parameterMap.put(name, value);
		}
	}
	
	public void setHttpGenericListener(HttpGenericListener listener){
		_eventListener = listener;
	}
	
	public void setSession(HttpSession session){
		_session = session;
	}

	public Object getAttribute(String name) {
		return _attributes.get(name);
	}

	public void removeAttribute(String name) {
		_attributes.remove(name);
	}

	public void setAttribute(String name, Object value) {
		_attributes.put(name, value);
	}

	/**
	 * Shared empty enumeration returned when no parameters exist; nextElement returns null rather
	 * than throwing.
	 */
	private static Enumeration<String> NULL_ENUMERATION = new Enumeration<String>(){
		public boolean hasMoreElements() {
			return false;
		}
		public String nextElement() {
			return null;
		}
	}; 
	
	public int hashCode() {
		return _hashCode;
	}
}
