/*
 * Builds and runs the non-blocking HttpCore server. listen() assembles connection parameters,
 * response interceptors, an asynchronous service handler, a URI handler registry and a fan-out
 * event listener. It then starts a background thread that binds the port and drives the IO
 * reactor. register and addEventListener use the registry and listener created by listen(), so
 * they must be called after it. Timeout and buffer size are copied into the parameters at
 * listen(), while port and worker count are read each time the reactor is rebuilt.
 */
package jp.maru.liquid.kernel.modules.http;

import java.net.InetSocketAddress;

import jp.maru.liquid.kernel.Kernel;
import jp.maru.liquid.plugin.HttpServerCommonPlugin;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.nio.DefaultServerIOEventDispatch;
import org.apache.http.impl.nio.reactor.DefaultListeningIOReactor;
import org.apache.http.nio.protocol.AsyncNHttpServiceHandler;
import org.apache.http.nio.protocol.EventListener;
import org.apache.http.nio.protocol.NHttpRequestHandler;
import org.apache.http.nio.protocol.NHttpRequestHandlerRegistry;
import org.apache.http.nio.reactor.IOEventDispatch;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.nio.reactor.ListeningIOReactor;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpConnector {

	private static final Logger logger = LoggerFactory.getLogger(HttpConnector.class);

	private NHttpRequestHandlerRegistry _registry;
	private NestedEventListener _eventListener;
	
	/**
	 * Defaults are port 80, a 15000 ms socket timeout, an 8 * 1024 = 8192 byte socket buffer, and
	 * five reactor workers.
	 */
	private int _port = 80;
	private int _timeout = 15000;
	private int _socketBufferSize = 8 * 1024;
	private int _workers = 5;
	/**
	 * Set once the listener thread has started; it does not show that the port was bound.
	 */
	private boolean _listened;
	
	public boolean isListened(){
		return _listened;
	}
	
	public void listen(){
		final HttpParams params = new BasicHttpParams();
		params
			.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, _timeout)
			.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, _socketBufferSize)
			.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
			.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
			.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "Liquid HttpConnector/" + Kernel.VERSION);

        // Every response gets Date, Server (from ORIGIN_SERVER above), content-length or
        // transfer-encoding, and Connection headers.
        final BasicHttpProcessor httpproc = new BasicHttpProcessor();
        httpproc.addInterceptor(new ResponseDate());
        httpproc.addInterceptor(new ResponseServer());
        httpproc.addInterceptor(new ResponseContent());
        httpproc.addInterceptor(new ResponseConnControl());
		final AsyncNHttpServiceHandler handler = new AsyncNHttpServiceHandler(
            	httpproc,
                new DefaultHttpResponseFactory(),
                new DefaultConnectionReuseStrategy(),
                params);
		// Both fields are created only here, which is why register and addEventListener depend on
		// listen() having run.
		_registry = new NHttpRequestHandlerRegistry();
		handler.setHandlerResolver(_registry);
		_eventListener = new NestedEventListener();
		handler.setEventListener(_eventListener);
		final IOEventDispatch ioEventDispatch = new DefaultServerIOEventDispatch(handler, params);
		
		// The reactor runs on its own thread so listen() returns at once; execute blocks until the
		// reactor stops or fails.
		new Thread(){
			public void run(){
				while(true){
					try{
						// A fresh reactor is built on every pass, picking up the current _port and
						// _workers values.
						ListeningIOReactor ioReactor = new DefaultListeningIOReactor(_workers, params);
						ioReactor.listen(new InetSocketAddress(_port));
				        ioReactor.execute(ioEventDispatch);

					}catch (IOReactorException iore) {
						logger.error(iore.toString(), iore);
					}catch (Exception e) {
						logger.error(e.toString(), e);
					}
					// Whether execute returned or threw, the loop waits one second and binds
					// again; only an interrupt of this thread ends it.
					logger.info("HttpConnector re-listning on " + _port);
					try{
						Thread.sleep(1000);
					}catch (InterruptedException ie) {
						return;
					}
				}
			}
		}.start();
		// Logged and flagged right after the thread starts, before the bind has actually happened.
		logger.info("HttpConnector listning on " + _port);
		_listened = true;
	}
	
	public void register(HttpServerCommonPlugin plugin, NHttpRequestHandler handler){
		// The plugin's bind URI becomes the registry pattern that selects this handler.
		_registry.register(plugin.getBindURI(), handler);
		logger.info("URI Registered. " + plugin.getClass().getSimpleName() + " to " + plugin.getBindURI());
	}
	
	public void addEventListener(EventListener listener){
		_eventListener.addEventListener(listener);
	}
	
	public void setPort(int port){
		_port = port;
	}

	public void setTimeout(int timeout){
		_timeout = timeout;
	}

	public void setSocketBufferSize(int size){
		_socketBufferSize = size;
	}
	
	public void setWorkers(int count){
		_workers = count;
	}
}
