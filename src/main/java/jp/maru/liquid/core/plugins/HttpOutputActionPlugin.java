/*
 * Runs a configured action class through ActionEngine and writes whatever string the action
 * returns straight to the response writer, with no template, model map or forwarding. Content type
 * is text/html in the configured encoding. A missing action class or a not-found server error
 * answers 404 and other server errors answer 500, while encoding and I/O failures are only logged.
 */
package jp.maru.liquid.core.plugins;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.maru.liquid.core.plugins.http.ActionEngine;
import jp.maru.liquid.core.plugins.http.HttpFileNotFoundException;
import jp.maru.liquid.core.plugins.http.HttpServerException;
import jp.maru.liquid.plugin.HttpBasicPlugin;
import jp.maru.liquid.plugin.HttpServerPlugin;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpOutputActionPlugin implements HttpServerPlugin, HttpBasicPlugin
{
    /** {@link Logger} */
    private static final Logger logger = LoggerFactory.getLogger(HttpOutputActionPlugin.class);

    /**
     * Name of the action class that a new ActionEngine loads on each request.
     */
    private String _actionClass;

    /** bind uri */
    private String _bindUri;

    /** encoding */
    private String _encoding;

    /**
     * {@inheritDoc}
     */
    public void init()
    {
        // Nothing to prepare; the setters supply all configuration.
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void execute(HttpRequest request, HttpResponse response)
    {
        try {
            // A new engine is built on every call.
            ActionEngine engine = new ActionEngine(_actionClass, request, response);
            engine.setContentType("text/html");
            engine.setCharacterEncoding(_encoding);
            // The action's return value is printed as the whole body; unlike HttpActionPlugin,
            // results such as "x/y()" or ">url" get no special handling.
            response.getWriter().print(engine.execute());
        } catch (ClassNotFoundException cnfe) {
            // An unknown action class becomes a 404.
            logger.warn("Action is not found. " + request.getRequestURI());
            sendError(response, HttpResponse.SC_NOT_FOUND);
        } catch (UnsupportedEncodingException se) {
            // Only logged; no status is sent.
            logger.error("Encoding is unsupported. " + _encoding);
        } catch (IOException ioe) {
            // Failures while getting or writing to the writer are logged and not rethrown.
            logger.warn(ioe.getMessage(), ioe);
        } catch (HttpServerException hse) {
            logger.warn(hse.getMessage());
            // A not-found error produces a 404, any other server error a 500.
            sendError(response, hse instanceof HttpFileNotFoundException ? HttpResponse.SC_NOT_FOUND : 500);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setBindURI(String uri)
    {
        _bindUri = uri;
    }

    /**
     * {@inheritDoc}
     */
    public String getBindURI() {
        return _bindUri;
    }

    /**
     * Action class name
     * @param actionClass The actionClass to set.
     */
    public void setActionClass(String actionClass)
    {
        _actionClass = actionClass;
    }

    /**
     * エンコード文字列
     * @param encoding The encoding to set.
     */
    public void setEncoding(String encoding)
    {
        _encoding = encoding;
    }

    /**
     * ServletResponseのsendErrorをラップします。
     *
     * @param response HttpServletResponse
     * @param sc status code
     */
    private static void sendError(HttpResponse response, int sc)
    {
        try {
            // Failures while sending the status are logged and not rethrown, so execute returns
            // normally.
            response.sendError(sc);
        } catch (IOException ioe) {
            logger.warn(ioe.getMessage(), ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return "HttpOutputActionPlugin";
    }
}
