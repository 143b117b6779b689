/*
 * Checks that RequestTask.execute puts a new RequestTask, paired with the request, on the
 * dispatcher's queue, and that it calls the listener once per execute even when execute throws.
 */
package app.clearcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import dispatch.Dispatcher;
import requests.Request;
import requests.ResultCallback;
import requests.Session;

import org.junit.Test;

public class RequestTaskTest {
    @Test
    public void executeEnqueuesAndAlwaysReportsDone() {
        int[] done = new int[1];
        // Counts listener calls in a one-element array, because the lambda can only capture
        // effectively final locals.
        TaskListener listener = () -> done[0]++;
        Request request = new Request();
        Session session = new Session();
        ResultCallback callback = new ResultCallback() { };
        Dispatcher dispatcher = new Dispatcher();
        RequestTask task = new RequestTask();
        task.listener = listener;
        task.session = session;
        task.request = request;
        task.execute(dispatcher, callback);
        assertEquals(1, done[0]);
        Object[] entry = dispatcher.queue().pending.get(0);
        assertSame(request, entry[0]);
        // The queued task holds the originals one field over: session in request, listener in
        // session, callback in listener.
        RequestTask queued = (RequestTask) entry[1];
        assertSame(session, queued.request);
        assertSame(listener, queued.session);
        assertSame(callback, queued.listener);

        // A non-Session value makes execute throw ClassCastException; the count of two and the
        // single queue entry show the listener still ran and nothing new was queued.
        task.session = "not a session";
        try {
            task.execute(dispatcher, callback);
            fail();
        } catch (ClassCastException expected) {
        }
        assertEquals(2, done[0]);
        assertEquals(1, dispatcher.queue().pending.size());
    }
}
