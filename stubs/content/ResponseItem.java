// Stand-in for the HTML fetch-and-select library's element (outside code, renamed); a jsoup Element.
package content;

import org.jsoup.nodes.Element;

public final class ResponseItem {
    public final Element element;

    public ResponseItem(Element element) {
        this.element = element;
    }

    public String getText() {
        return element.text();
    }
}
