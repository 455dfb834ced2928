/*
 * Builds the proxy and invocation chain that run one action method. The invocation constructor
 * resolves a public no-argument method and takes the action instance from the session or creates a
 * new one. It also flattens the class's @Intercept interceptors into an ordered array. Calling
 * execute starts invoke, which passes control to each interceptor in turn through a shared index.
 * The last invoke binds request parameters to setters, calls the method and returns a template
 * name.
 */
package jp.maru.liquid.core.plugins.http;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.maru.liquid.core.plugins.http.annotation.DiscardOnComplete;
import jp.maru.liquid.core.plugins.http.annotation.ErrorsTo;
import jp.maru.liquid.core.plugins.http.annotation.Intercept;
import jp.maru.liquid.core.plugins.http.annotation.TransferOnComplete;
import jp.maru.liquid.core.plugins.http.interceptor.Interceptor;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultActionProxyFactory implements ActionProxyFactory {

	private static final Logger logger = LoggerFactory.getLogger(DefaultActionProxyFactory.class);

	@Override
	public ActionProxy createActionProxy(
			HttpRequest request,
			ActionContext actionContext,
			Class<? extends Object> action,
			final String methodName) throws HttpServerException {

		final ActionInvocationImpl actionInvocation = new ActionInvocationImpl(
				request,
				actionContext,
				action,
				methodName
				);

		ActionProxy actionProxy = new ActionProxy() {
			@Override
			public String execute() {
				return actionInvocation.invoke();
			}

			@Override
			public Object getAction() {
				return actionInvocation.getAction();
			}

			@Override
			public String getMethod() {
				return methodName;
			}

			@Override
			public ActionInvocation getInvocation() {
				return actionInvocation;
			}
		};
		// The invocation is built before the proxy exists, so its back-reference for getProxy is
		// filled in here, after construction.
		actionInvocation._actionProxy = actionProxy;

		return actionProxy;
	}

	public static class ActionInvocationImpl implements ActionInvocation {
		/**
		 * Position of the next interceptor to run. It is shared by the whole chain, because every
		 * invoke call advances it.
		 */
		private int _invokeIndex;
		private HttpRequest _request;
		private Class<? extends Object> _action;
		private String _methodName;
		private String _errorsTo;
		private Object _actionObject;
		private Method _method;
		private InterceptorProxy _interceptorProxies[];
		private ActionProxy _actionProxy;
		private ActionContext _actionContext;

		private ActionInvocationImpl(
				HttpRequest request,
				ActionContext actionContext,
				Class<? extends Object> action,
				String methodName
				) throws HttpServerException {
			try {
				_request = request;
				_actionContext = actionContext;
				_action = action;
				_methodName = methodName;
				// getMethod finds only public methods with no arguments. Any other name ends in
				// HttpFileNotFoundException, e.g. "Method is not found. app.UserAction/list".
				_method = action.getMethod(methodName);

				Intercept intercept = action.getAnnotation(Intercept.class);
				ErrorsTo errorsTo = action.getAnnotation(ErrorsTo.class);
				if (errorsTo != null)
					_errorsTo = errorsTo.value();

				HttpSession session = request.getSession();
				// The key is Class.toString(), the same key that the TransferOnComplete and
				// DiscardOnComplete steps write and remove, so a stored instance keeps its state
				// across requests.
				Object transAction = session.getAttribute(
						action.toString());
				if (transAction != null)
					_actionObject = transAction;
				else
					_actionObject = action.newInstance();

				_actionContext.setAction(_actionObject);

				if (intercept != null) {
					Class<? extends Interceptor>[] interceptors = intercept.value();
					List<InterceptorProxy> loadList = new ArrayList<InterceptorProxy>();

					seekInterceptors(this, interceptors, loadList);
					_interceptorProxies = loadList.toArray(new InterceptorProxy[0]);
				}
			}
			catch (NoSuchMethodException nsme) {
				throw new HttpFileNotFoundException(
						"Method is not found. "
						+ action.getName()
						+ "/"
						+ methodName);
			}
			catch (InstantiationException ie) {
				logger.error(ie.toString(), ie);
				ie.printStackTrace();
				throw new HttpServerException(ie.toString());
			}
			catch (IllegalAccessException iae) {
				logger.error(iae.toString(), iae);
				iae.printStackTrace();
				throw new HttpServerException(iae.toString());
			}
		}

		@SuppressWarnings("unchecked")
		private void seekInterceptors(
			ActionInvocation invocation,
			Class<? extends Interceptor> []interceptors,
			List<InterceptorProxy> loadList)
		throws InstantiationException, IllegalAccessException {
			// Nested interceptors are added before the one that declares them. With @Intercept({A,
			// B}) on the action and @Intercept(C) on A, the order is C, A, B.
			for (Class<? extends Interceptor> interceptorClass : interceptors) {
				Interceptor interceptor = interceptorClass.newInstance();
				Intercept intercept = interceptorClass.getAnnotation(Intercept.class);
				if (intercept != null) {
					// Nested interceptors get a wrapper around the root invocation whose getAction
					// returns the declaring interceptor, so C sees A as its action. Calling invoke
					// still goes through the root and its shared index.
					seekInterceptors(new ActionInvocationWrapper(this, interceptor), intercept.value(), loadList);
				}
				loadList.add(
						new InterceptorProxy(interceptor, invocation)
						);
			}
		}

		@Override
		public String invoke() {
			// Runs the interceptor at the current index and advances the index; once the index
			// passes the end, it runs the action. With two interceptors, successive calls run
			// proxy 0, then proxy 1, then the action on the third invoke.
			if (_interceptorProxies != null &&
					_interceptorProxies.length >= _invokeIndex + 1) {
				return _interceptorProxies[_invokeIndex++].intercept();
			}
			else {
				return invokeActionOnly();
			}
		}

		@Override
		public String invokeActionOnly() {
			try {
				Method[] methods = _action.getMethods();
				// Only one method is kept per name, so overloaded setters collapse to whichever
				// one getMethods lists last.
				Map<String, Method> methodMap = new HashMap<String, Method>();
				for (Method method : methods) {
					methodMap.put(method.getName(), method);
				}

				for (@SuppressWarnings("unchecked")
						Enumeration<String> params = _request.getParameterNames();
						params.hasMoreElements(); ) {
					String paramName = params.nextElement();
					Object paramValue = _request.getParameter(paramName);

					// Parameter "userName" maps to setUserName; only the first character is
					// upper-cased.
					StringBuilder paramMethodName = new StringBuilder("set")
							.append(Character.toUpperCase(paramName.charAt(0)))
							.append(paramName.substring(1));

					try {
						Method paramMethod = methodMap.get(paramMethodName.toString());
						if (paramMethod == null) {
							logger.warn("Can't set parameter '" + paramName + "', Method is not found.");
							continue;
						}

						@SuppressWarnings("unchecked")
						Class[] paramTypes = paramMethod.getParameterTypes();
						if (paramTypes.length != 1) {
							logger.warn("Can't set parameter '" + paramName + "', Method parameters mismatch.");
							continue;
						}


						if (paramTypes[0].equals(int.class) || paramTypes[0].equals(Integer.class)) {
							// Spaces and commas are stripped first, so "1,234 " becomes 1234. A
							// NumberFormatException is an IllegalArgumentException, so it ends in
							// the warning below and this parameter is skipped.
							paramValue = new Integer(((String) paramValue).replace(" ", "").replace(",", ""));
						}
						else if (paramTypes[0].equals(boolean.class) || paramTypes[0].equals(Boolean.class)) {
							String booleanParam = ((String) paramValue).toLowerCase().trim();
							// After trimming and lower-casing, only "yes", "on" and "true" give
							// true; any other text gives false.
							if (booleanParam.equals("yes") || booleanParam.equals("on") || booleanParam.equals("true")) {
								paramValue = Boolean.TRUE;
							}
							else {
								paramValue = new Boolean(booleanParam);
							}
						}

						// An exception thrown inside the setter arrives as
						// InvocationTargetException, which the inner catches do not handle. It
						// ends the whole call at the outer handler, and the action method is not
						// run.
						paramMethod.invoke(_actionObject, paramValue);
					}
					catch (IllegalArgumentException iae) {
						logger.warn("Can't set parameter '" + paramName + "'. " + iae);
					}
					catch (IllegalAccessException iae) {
						logger.warn("Can't set parameter '" + paramName + "'. " + iae);
					}
				}

				Object templateName = _method.invoke(_actionObject);

				TransferOnComplete transOnComp = _method.getAnnotation(TransferOnComplete.class);
				// If both annotations are present, the instance is stored and then removed,
				// leaving no entry.
				if (transOnComp != null) {
					HttpSession session = _request.getSession();
					session.setAttribute(_action.toString(), _actionObject);
				}

				DiscardOnComplete discardOnComp = _method.getAnnotation(DiscardOnComplete.class);
				if (discardOnComp != null) {
					HttpSession session = _request.getSession();
					session.removeAttribute(_action.toString());
				}

				// A null result falls back to the method name, e.g. "index.ftl".
				if (templateName == null)
					return _methodName + ".ftl";
				return (String) templateName;
			}
			catch (IllegalAccessException iae) {
				logger.error(iae.toString(), iae);
				iae.printStackTrace();
			}
			catch (InvocationTargetException ite) {
				logger.error(ite.toString(), ite);
				ite.printStackTrace();
			}
			// Reached only after a reflection failure. It returns the class's @ErrorsTo value, or
			// null when the class has none.
			return _errorsTo;
		}

		@Override
		public Object getAction() {
			return _actionObject;
		}

		@Override
		public ActionContext getInvocationContext() {
			return _actionContext;
		}

		@Override
		public ActionProxy getProxy() {
			return _actionProxy;
		}

		@Override
		public String toString() {
			return "ActionInvocation[" + _action + "]";
		}
	}

	/**
	 * Pairs an interceptor with the invocation it must call to continue the chain.
	 */
	private static  class InterceptorProxy {
		Interceptor _interceptor;
		ActionInvocation _actionInvocation;

		public InterceptorProxy(Interceptor interceptor, ActionInvocation actionInvocation) {
			this._interceptor = interceptor;
			this._actionInvocation = actionInvocation;
		}

		public String intercept() {
			if (logger.isDebugEnabled())
				logger.debug("INTERCEPT " + _interceptor + " -> " + _actionInvocation);
			return _interceptor.intercept(_actionInvocation);
		}
	}

	/**
	 * Passes every call to the parent invocation except getAction, which exposes the declaring
	 * interceptor to its nested interceptors.
	 */
	private static class ActionInvocationWrapper implements ActionInvocation {
		private ActionInvocation _parentInvocation;
		private Interceptor _interceptor;

		public ActionInvocationWrapper(ActionInvocation actionInvocation, Interceptor interceptor) {
			this._parentInvocation = actionInvocation;
			this._interceptor = interceptor;
		}

		@Override
		public String invoke() {
			return _parentInvocation.invoke();
		}

		@Override
		public String invokeActionOnly() {
			return _parentInvocation.invokeActionOnly();
		}

		@Override
		public Object getAction() {
			return _interceptor;
		}

		@Override
		public ActionContext getInvocationContext() {
			return _parentInvocation.getInvocationContext();
		}

		@Override
		public ActionProxy getProxy() {
			return _parentInvocation.getProxy();
		}

		@Override
		public String toString() {
			return "ActionInvocationWrapper[" + _interceptor + "]";
		}
	}
}
