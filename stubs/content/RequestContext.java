// Stand-in for the HTML fetch-and-select library's loaded page (outside code, renamed); a jsoup Document.
package content;

import org.jsoup.nodes.Document;

public final class RequestContext {
    public final Document document;

    public RequestContext(Document document) {
        this.document = document;
    }
}
