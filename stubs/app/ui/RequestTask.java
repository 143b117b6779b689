// Stand-in for the HTML fetch-and-select library's collecting visitor (outside code, renamed): the elements
// of the page that match the selector go into the result list.
package app.ui;

import org.jsoup.nodes.Element;

import content.RequestContext;
import content.ResponseItem;
import remote.RemoteFile;
import remote.ResultList;

public final class RequestTask implements Runnable {
    public final RequestContext context;
    public final ResultList values;
    public final RemoteFile remote;

    public RequestTask(RequestContext context, ResultList values, RemoteFile remote, int kind, int flags) {
        this.context = context;
        this.values = values;
        this.remote = remote;
    }

    @Override
    public void run() {
        for (Element element : context.document.select(remote.evaluator)) {
            values.add(new ResponseItem(element));
        }
    }
}
