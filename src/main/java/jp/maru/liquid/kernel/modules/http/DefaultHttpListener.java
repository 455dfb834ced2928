/*
 * Resolves the session for one request/response pair the first time the request asks for it. A
 * session id carried in a cookie is looked up in the shared SessionGenerator store. If nothing
 * matches and creation is allowed, a new session is made and its id is sent back as a cookie. The
 * result, possibly null, is then stored on the request.
 */
package jp.maru.liquid.kernel.modules.http;

import jp.maru.liquid.plugin.http.Cookie;
import jp.maru.liquid.plugin.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHttpListener implements HttpGenericListener {

	private static final Logger logger = LoggerFactory.getLogger(DefaultHttpListener.class);

	public static final String LIQUID_HTTP_SESSION_ID = "liquidsessionid";
	
	private HttpCoreRequest _request;
	private HttpCoreResponse _response;
	
	public DefaultHttpListener(HttpCoreRequest request, HttpCoreResponse response){
		_request = request;
		_response = response;
	}
	
	@Override
	public void beforeGetSession(boolean create) {
		Cookie[] cookies = _request.getCookies();
		HttpSession session = null;
		SessionGenerator sessionGenerator = SessionGenerator.getInstance();
		// Cookies are null when the request had no usable Cookie header. Only the first cookie
		// with the session name is checked, even if its id matches no stored session.
		if(cookies != null){
			for(Cookie cookie:cookies){
				if(LIQUID_HTTP_SESSION_ID.equals(cookie.getName())){
					session = sessionGenerator.get(cookie.getValue());
					if(logger.isDebugEnabled() && session != null){
						logger.debug("Restore session ->" + session.getId());
					}
					break;
				}
			}
		}
		// An id missing from the store also falls through here, so a stale cookie gets a fresh
		// session. Path "/" makes the client send the cookie for every URI.
		if(session == null && create){
			session = sessionGenerator.generate();
			Cookie sessionCookie = new Cookie(LIQUID_HTTP_SESSION_ID, session.getId());
			sessionCookie.setPath("/");
			_response.addCookie(sessionCookie);
			if(logger.isDebugEnabled()){
				logger.debug("Create session -> " + session.getId());
			}
		}
		// Null is stored when create is false and nothing matched, so the next getSession call
		// runs this lookup again.
		_request.setSession(session);
	}
}
