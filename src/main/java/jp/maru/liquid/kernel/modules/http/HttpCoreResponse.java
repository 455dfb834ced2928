/*
 * Adapts an HttpCore response to the plugin HttpResponse interface by buffering the body in memory
 * and writing it out only in flushBuffer. Text written through getWriter and bytes through
 * getOutputStream go into one byte stream. flushBuffer then emits Set-Cookie headers for queued
 * cookies and either a 302 redirect or a byte-array entity carrying the buffer and content type.
 */
package jp.maru.liquid.kernel.modules.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.maru.liquid.plugin.http.Cookie;
import jp.maru.liquid.plugin.http.HttpResponse;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.apache.http.nio.entity.NByteArrayEntity;

public class HttpCoreResponse implements HttpResponse{
	
	private org.apache.http.HttpResponse _response;
	private PrintWriter _writer;
	private ByteArrayOutputStream _byteOutStream;
	private String _contentType = "text/html";
	/**
	 * Charset taken from the content type; when null the writer uses the platform default.
	 */
	private String _encoding;
	private List<Cookie> _cookies;
	private String _redirectLocation;
	
	public HttpCoreResponse(org.apache.http.HttpResponse response){
		_response = response;
		_byteOutStream = new ByteArrayOutputStream();
		_cookies = new ArrayList<Cookie>();
	}
	
	
	public void addCookie(Cookie cookie) {
		_cookies.add(cookie);
	}
	
	public void addHeader(String name, String value) {
		_response.addHeader(name, value);
	}

	public PrintWriter getWriter() throws IOException {
		// Created once, so a charset set after the first call does not change how text is encoded.
		if(_writer == null){		
			OutputStreamWriter streamWriter = null;
			if(_encoding != null){
				streamWriter = new OutputStreamWriter(_byteOutStream, _encoding);	
			}else{
				streamWriter = new OutputStreamWriter(_byteOutStream);
			}
			_writer = new PrintWriter(streamWriter);
		}
		return _writer;
	}
	
	public OutputStream getOutputStream() throws IOException {
		return _byteOutStream;
	}
	

	public void flushBuffer() throws IOException {
		// Moves text still held by the writer into the byte stream before it is copied out.
		if(_writer != null){
			_writer.flush();
		}

		// Add response cookies
		for(Cookie cookie:_cookies){
			// One Set-Cookie line per cookie. A max age of -1 adds no expires attribute, making it
			// a browser-session cookie.
			StringBuilder cookieLine = new StringBuilder();
			cookieLine.append(cookie.getName());
			cookieLine.append('=');
			cookieLine.append(cookie.getValue()).append(';');
			if(cookie.getMaxAge() != -1){
				cookieLine.append(" expires=");
				if(cookie.getMaxAge() == 0){
					// Max age 0 dates the cookie at the epoch, telling the client to delete it.
					cookieLine.append("Thu, 01-Jan-1970 00:00:00 GMT;");
				}else{
					SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					// The long multiply turns seconds into milliseconds without int overflow; a
					// max age of 3600 expires one hour from now.
					Date expireDate = new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L);
					cookieLine.append(format.format(expireDate)).append(" GMT;");
				}
			}
			if(cookie.getPath() != null){
				cookieLine.append(" path=").append(cookie.getPath()).append(';');
			}
			if(cookie.getDomain() != null){
				cookieLine.append(" domain=").append(cookie.getDomain()).append(';');
			}
			_response.addHeader(new BasicHeader("Set-Cookie", cookieLine.toString()));
		}
		
		// A redirect sets status 302 and no entity, overriding any status set earlier and dropping
		// the buffered body.
		if(_redirectLocation != null){
			_response.addHeader("Location", _redirectLocation);
			setStatus(HttpStatus.SC_MOVED_TEMPORARILY);
		}else{
			NByteArrayEntity entity = new NByteArrayEntity(_byteOutStream.toByteArray());
			entity.setContentType(_contentType);
			_response.setEntity(entity);
		}
	}

	
	public void sendRedirect(String location) {
		_redirectLocation = location;
	}

	public void sendError(int sc) throws IOException {
		setStatus(sc);
		setContentType("text/html");
		// A fresh stream discards everything written so far, and an empty text/html body is
		// flushed with the given status. A writer obtained earlier still points at the old stream.
		_byteOutStream = new ByteArrayOutputStream();
		flushBuffer();
	}

	public void setStatus(int sc) {
		_response.setStatusCode(sc);
	}

	public void setContentType(String type) {
		_contentType = type;
		// The charset is whatever follows "charset=", found case-insensitively: "text/html;
		// charset=UTF-8" gives "UTF-8". A type without a charset leaves any earlier encoding
		// unchanged.
		int index = type.toLowerCase().indexOf("charset=");
		if(index != -1){
			_encoding=type.substring(index+8);
		}
	}
}
