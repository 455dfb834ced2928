package jp.maru.liquid.core.plugins.http;

/**
 * <p>アクションクラスとInterceptorをラッピングする為のクラスです。</p>
 * <pre>
 * + Interceptor classes
 *   +- Interceptor(class)
 *      +- ActionInvocation(inner class)
 *         +- Interceptor(class)
 *            +- ActionInvocation(inner class)
 *                 Action Class
 * </pre>
 * <p>
 * 上記のように、Interceptorで{@link #invoke()}を呼び出すことにより、
 * インターセプトのチェインを作成します。
 * これを実行しないことでインターセプタによるアクション実行は抑止されます。</p>
 *
 */
public interface ActionInvocation {
	/**
	 * invoke runs the next interceptor, or the action once none remain; invokeActionOnly skips any
	 * remaining interceptors.
	 */
	public String invoke();
	public String invokeActionOnly();
	public Object getAction();
	public ActionContext getInvocationContext();
	public ActionProxy getProxy();
}
