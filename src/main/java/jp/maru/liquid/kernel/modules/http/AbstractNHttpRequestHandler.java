/*
 * Base for non-blocking HttpCore request handlers that sets how request bodies are received.
 * Subclasses supply the handling itself.
 */
package jp.maru.liquid.kernel.modules.http;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.nio.entity.BufferingNHttpEntity;
import org.apache.http.nio.entity.ConsumingNHttpEntity;
import org.apache.http.nio.protocol.NHttpRequestHandler;
import org.apache.http.nio.util.DirectByteBufferAllocator;
import org.apache.http.protocol.HttpContext;

public abstract class AbstractNHttpRequestHandler implements NHttpRequestHandler {

	@Override
	public ConsumingNHttpEntity entityRequest(HttpEntityEnclosingRequest request, HttpContext context) {
		// Buffers the incoming body into direct byte buffers before the handler sees the request.
		return new BufferingNHttpEntity(request.getEntity(), new DirectByteBufferAllocator());
	}
}
