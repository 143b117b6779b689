/*
 * Holds a listener, a session and a request as plain objects. execute casts them and hands the
 * request to the dispatcher's queue, together with a new RequestTask that wraps the session, the
 * listener and the callback.
 */
package app.clearcut;

import dispatch.Dispatcher;
import requests.Request;
import requests.ResultCallback;
import requests.Session;
import requests.Source;
import sessions.SessionInfo;

public final class RequestTask {

    public Object listener;
    public Object session;
    public Object request;

    public RequestTask(Source source, Object session, ResultCallback callback) {
        request = source;
        this.session = session;
        listener = callback;
    }

    public RequestTask(RequestListener listener, SessionInfo session, RequestSpec request) {
        this.listener = listener;
        this.session = session;
        this.request = request;
    }

    public RequestTask() {

    }

    public final void execute(Dispatcher dispatcher, ResultCallback callback) {
        try {
            Session activeSession = (Session) session;
            // onDone runs in finally, so the listener is told even when a cast or enqueue throws.
            dispatcher.queue().enqueue((Request) request, new RequestTask(activeSession, (TaskListener) listener, callback));
        } finally {
            ((TaskListener) listener).onDone();
        }
    }

}
