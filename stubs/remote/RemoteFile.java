// Stand-in for the HTML fetch-and-select library's parsed selector (outside code, renamed); a jsoup Evaluator.
package remote;

import org.jsoup.select.Evaluator;

public final class RemoteFile {
    public final Evaluator evaluator;

    public RemoteFile(Evaluator evaluator) {
        this.evaluator = evaluator;
    }
}
