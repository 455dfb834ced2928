/*
 * Defines the small action classes that the HTTP tests call by URL; the string a method returns is
 * written out, rendered as a template, or read as a forward or redirect, depending on the URL
 * prefix. Request parameters reach the setters before the method runs, and @Intercept lists
 * interceptors that inject the session, request, response, errors or plugins through the *Aware
 * interfaces. Notes stores rows through the SessionPlugin and keeps the last Hibernate session in
 * a static field so that a later request can inspect it.
 */
package jp.maru.liquid;

import java.util.Map;

import jp.maru.liquid.core.hibernate.HibernateQuery;
import jp.maru.liquid.core.plugins.http.ActionError;
import jp.maru.liquid.core.plugins.http.ActionErrorProxy;
import jp.maru.liquid.core.plugins.http.annotation.AuthFailedTo;
import jp.maru.liquid.core.plugins.http.annotation.DiscardOnComplete;
import jp.maru.liquid.core.plugins.http.annotation.InjectPlugin;
import jp.maru.liquid.core.plugins.http.annotation.Intercept;
import jp.maru.liquid.core.plugins.http.annotation.TransferOnComplete;
import jp.maru.liquid.core.plugins.http.annotation.validator.RequiredStringValidator;
import jp.maru.liquid.core.plugins.http.annotation.validator.StringLengthFieldValidator;
import jp.maru.liquid.core.plugins.http.annotation.validator.ValidateTransferMyself;
import jp.maru.liquid.core.plugins.http.annotation.validator.Validation;
import jp.maru.liquid.core.plugins.http.interceptor.ErrorsAware;
import jp.maru.liquid.core.plugins.http.interceptor.HttpInterceptor;
import jp.maru.liquid.core.plugins.http.interceptor.HttpRequestAware;
import jp.maru.liquid.core.plugins.http.interceptor.HttpResponseAware;
import jp.maru.liquid.core.plugins.http.interceptor.PluginAware;
import jp.maru.liquid.core.plugins.http.interceptor.PluginInterceptor;
import jp.maru.liquid.core.plugins.http.interceptor.SessionAware;
import jp.maru.liquid.core.plugins.http.interceptor.ValidationInterceptor;
import jp.maru.liquid.plugin.Plugin;
import jp.maru.liquid.plugin.SessionPlugin;
import jp.maru.liquid.plugin.http.Cookie;
import jp.maru.liquid.plugin.http.HttpRequest;
import jp.maru.liquid.plugin.http.HttpResponse;
import jp.maru.liquid.plugin.session.Session;
import jp.maru.liquid.plugin.session.Transaction;

/**
 * The tests' actions, found by plugin.xml's actionClass pattern jp.maru.liquid.Actions$*.
 */
public class Actions {

    public static class Greet {
        private String _name;

        public void setName(String name) { _name = name; }
        public String getName() { return _name; }
        public String index() { return "greet.ftl"; }
        /**
         * A result of the form Class/method() forwards to another method; ActionTest expects that
         * method to see the same name.
         */
        public String forward() { return "Greet/index()"; }
        /**
         * A leading > asks for a redirect to the rest of the path.
         */
        public String redirect() { return ">/action/Greet"; }
        public String fail() { throw new IllegalStateException("fail"); }
        /**
         * Forwards to fail, which throws; ActionTest expects an empty body, since no template is
         * named.
         */
        public String forwardFail() { return "Greet/fail()"; }
    }

    public static class Hidden {
        /**
         * With only a private constructor, ActionTest expects the request to fail with 500.
         */
        private Hidden() {}
        public String index() { return "hidden"; }
    }

    public static class Form {
        private String _text;
        private int _count;
        private boolean _flag;

        public void setText(String text) { _text = text; }
        public void setCount(int count) { _count = count; }
        public void setFlag(boolean flag) { _flag = flag; }
        /**
         * Accepts stamp without keeping it, so a long parameter is converted without changing the
         * output.
         */
        public void setStamp(long stamp) {}
        /**
         * For ActionTest's request this yields a&b c|1234|true.
         */
        public String index() { return _text + "|" + _count + "|" + _flag; }
    }

    /**
     * HttpInterceptor supplies the session map through setSession before index or reset runs.
     */
    @Intercept(HttpInterceptor.class)
    public static class Visit implements SessionAware {
        private Map<String, Object> _session;

        public void setSession(Map<String, Object> session) { _session = session; }

        public String index() {
            Object seen = _session.get("seen");
            // Map.put returns the previous value, so a first visit prints seen=null was null and a
            // later one prints seen=yes was yes.
            return "seen=" + seen + " was " + _session.put("seen", "yes");
        }

        public String reset() {
            _session.put("extra", "x");
            // Clearing right after adding extra shows that clear removes every key, including
            // those set in this request, so index then starts again from null.
            _session.clear();
            return index();
        }
    }

    @Intercept({HttpInterceptor.class, InterceptorTest.First.class, InterceptorTest.Outer.class})
    public static class Chain implements HttpRequestAware, HttpResponseAware {
        private HttpRequest _request;
        private HttpResponse _response;

        public void setHttpRequest(HttpRequest request) { _request = request; }
        public void setHttpResponse(HttpResponse response) { _response = response; }

        public String index() {
            Cookie cookie = new Cookie("remember", "1");
            cookie.setMaxAge(3600);
            _response.addCookie(cookie);
            // The trace attribute is built by the First-derived interceptors before this method
            // runs.
            return _request.getAttribute("trace") + _request.getRequestURI();
        }
    }

    /**
     * TokenAuth decides access, and when it refuses, the result is denied instead of index's.
     */
    @AuthFailedTo("denied")
    @Intercept(InterceptorTest.TokenAuth.class)
    public static class Secret {
        public String index() { return "secret"; }
    }

    @Intercept(ValidationInterceptor.class)
    public static class Signup implements ErrorsAware {
        private String _name;
        private ActionErrorProxy _errors;

        /**
         * These validators run before index and json: a blank value fails the required check, and
         * a length outside 3 to 5 fails the length check.
         */
        @RequiredStringValidator(message = "required")
        @StringLengthFieldValidator(message = "3 to 5", minLength = 3, maxLength = 5)
        public void setName(String name) { _name = name; }
        public void setActionErrorProxy(ActionErrorProxy proxy) { _errors = proxy; }

        /**
         * When validation fails, the method is skipped and invalid is returned instead.
         */
        @Validation(failedReturn = "invalid")
        public String index() { return "ok " + _name; }

        /**
         * With JSON conversion, a failure yields an object with result false and a list of
         * property and message errors.
         */
        @Validation(valueConvert = Validation.ConvertType.JSON)
        public String json() { return "ok"; }

        public String taken() {
            // Errors added here reach errors.ftl through the proxy; InterceptorTest expects Al is
            // taken to be rendered.
            _errors.addActionError(new ActionError("name", _name + " is taken"));
            return "errors.ftl";
        }
    }

    /**
     * The annotated methods keep or drop this instance in the session, so _count builds up across
     * requests in one session.
     */
    @Intercept(ValidationInterceptor.class)
    public static class Counter {
        private int _count;

        /**
         * The instance stays in the session after this method, so the next inc goes on from the
         * stored count.
         */
        @TransferOnComplete
        public String inc() { return String.valueOf(++_count); }

        /**
         * Returns null after counting; InterceptorTest expects the output keep.ftl, the method
         * name with .ftl.
         */
        @TransferOnComplete
        public String keep() { ++_count; return null; }

        /**
         * Removes the stored instance once done, so the next inc starts again from 1.
         */
        @DiscardOnComplete
        public String last() { return String.valueOf(++_count); }

        /**
         * Answers stale unless an instance stored by an earlier transfer is present.
         */
        @ValidateTransferMyself(failedReturn = "stale")
        public String check() { return "same"; }
    }

    @Intercept(PluginInterceptor.class)
    @InjectPlugin(SessionPlugin.class)
    public static class Notes implements PluginAware {
        /**
         * Static so that the session saved by share outlives its request and released can inspect
         * it.
         */
        static org.hibernate.Session __last;

        private SessionPlugin _plugin;
        private String _title;

        public void setPlugin(Plugin[] plugins) { _plugin = (SessionPlugin) plugins[0]; }
        public void setTitle(String title) { _title = title; }

        /**
         * Each call creates and opens a new Session wrapper; share checks that two of them on one
         * thread reach the same Hibernate session.
         */
        private Session open() {
            Session session = _plugin.createSession();
            session.open();
            return session;
        }

        private String store(boolean commit) {
            Session session = open();
            Transaction transaction = session.beginTransaction();
            // The cast gives the lambda its target type, HibernateQuery.
            session.execute((HibernateQuery<Object>) s -> s.save(new HibernateSessionTest.Note(_title)));
            // Commit keeps the row and rollback drops it, which count then reports as 1 or 0.
            if (commit) transaction.commit(); else transaction.rollback();
            return "done";
        }

        public String save() { return store(true); }
        public String discard() { return store(false); }

        public String count() {
            return String.valueOf(open().execute((HibernateQuery<Object>) s -> s.createQuery(
                "select count(n) from Note n where n.title = :title").setParameter("title", _title).uniqueResult()));
        }

        public String refresh() {
            Session session = open();
            Transaction transaction = session.beginTransaction();
            HibernateSessionTest.Note note = new HibernateSessionTest.Note("before");
            // flush writes the insert so that the native update below can find the row by its
            // generated id.
            session.execute((HibernateQuery<Object>) s -> { s.save(note); s.flush(); return null; });
            session.execute((HibernateQuery<Object>) s -> s.createNativeQuery(
                "update Note set title = :title where id = :id")
                .setParameter("title", _title).setParameter("id", note.id).executeUpdate());
            // The native update bypasses the entity, so note.title stays before until refresh
            // reloads it from the row.
            _plugin.refresh(note);
            transaction.commit();
            return note.title;
        }

        public String share() {
            __last = open().execute((HibernateQuery<org.hibernate.Session>) s -> s);
            // true means both opens returned the same Hibernate session on this thread.
            return String.valueOf(__last == open().execute((HibernateQuery<org.hibernate.Session>) s -> s));
        }

        public String released() {
            // On a later request, HibernateSessionTest expects false true: the saved session is
            // closed, and a different one is in use.
            return __last.isOpen() + " " + (open().execute((HibernateQuery<org.hibernate.Session>) s -> s) != __last);
        }
    }
}
