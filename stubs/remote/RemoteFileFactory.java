// Stand-in for the HTML fetch-and-select library's selector parser (outside code, renamed); jsoup's QueryParser.
package remote;

import org.jsoup.select.QueryParser;

public final class RemoteFileFactory {

    public static RemoteFile create(String query) {
        return new RemoteFile(QueryParser.parse(query));
    }
}
