/*
 * Runs an action and exposes its instance, method name and invocation.
 */
package jp.maru.liquid.core.plugins.http;

public interface ActionProxy {
	public String execute();
	public Object getAction();
	public String getMethod();
	public ActionInvocation getInvocation();
}
