/*
 * Process-wide in-memory session store: a single instance creates sessions under random unique ids
 * and finds them again by id. Both operations synchronize on that instance. No session is ever
 * removed here.
 */
package jp.maru.liquid.kernel.modules.http;

import java.util.HashMap;
import java.util.Map;

import jp.maru.liquid.plugin.http.HttpSession;
import jp.maru.liquid.util.CryptUtils;

public class SessionGenerator {
	
	public static final int ID_LENGTH  = 26;
	
	private static SessionGenerator __sessionGenerator = new SessionGenerator();

	private Map<String,HttpSession> _storedMap;
	
	private SessionGenerator(){
		_storedMap = new HashMap<String,HttpSession>();
	}
	
	public synchronized HttpSession generate(){
		String id = null;
		HttpSession exSession = null;
		do{
			// Keeps drawing 26-character random ids until one is not already in the map.
			id = CryptUtils.createRandomString(ID_LENGTH);
			exSession = _storedMap.get(id);
		}while(exSession != null);
		DefaultHttpSession session = new DefaultHttpSession(id);
		_storedMap.put(id, session);
		return session;
	}
	
	public synchronized HttpSession get(String id){
		return _storedMap.get(id);
	}

	public static SessionGenerator getInstance(){
		return __sessionGenerator;
	}
}
