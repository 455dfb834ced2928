/*
 * Hook that HttpCoreRequest calls when asked for a session it does not yet hold.
 */
package jp.maru.liquid.kernel.modules.http;

public interface HttpGenericListener {
	public void beforeGetSession(boolean create);
}
