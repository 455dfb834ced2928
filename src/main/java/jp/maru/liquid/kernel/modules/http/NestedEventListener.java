/*
 * Fans HttpCore connection events out to any number of registered listeners. This lets
 * HttpConnector install one listener on its service handler and still add more later. Each
 * callback is forwarded to every listener in the order they were added.
 */
package jp.maru.liquid.kernel.modules.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.nio.NHttpConnection;
import org.apache.http.nio.protocol.EventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NestedEventListener implements EventListener {
	
	private static final Logger logger = LoggerFactory.getLogger(NestedEventListener.class);

	/**
	 * Call order follows this list, and a listener added twice is called twice.
	 */
	private List<EventListener> _listeners = new ArrayList<EventListener>();
	
	public void addEventListener(EventListener listener){
		_listeners.add(listener);
		logger.info("Add listener. " + listener.getClass().getSimpleName());
	}
	
	public void connectionOpen(NHttpConnection conn) {
		// If one listener throws, the exception stops delivery to the listeners after it.
		for(int i=0; i<_listeners.size(); i++){
			_listeners.get(i).connectionOpen(conn);
		}

	}

	public void connectionTimeout(NHttpConnection conn) {
		for(int i=0; i<_listeners.size(); i++){
			_listeners.get(i).connectionTimeout(conn);
		}
	}

	public void connectionClosed(NHttpConnection conn) {
		for(int i=0; i<_listeners.size(); i++){
			_listeners.get(i).connectionClosed(conn);
		}
	}

	public void fatalIOException(IOException ex, NHttpConnection conn) {
		for(int i=0; i<_listeners.size(); i++){
			_listeners.get(i).fatalIOException(ex,conn);
		}
	}

	public void fatalProtocolException(HttpException ex, NHttpConnection conn) {
		for(int i=0; i<_listeners.size(); i++){
			_listeners.get(i).fatalProtocolException(ex,conn);
		}
	}

}
