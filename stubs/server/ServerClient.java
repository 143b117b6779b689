// Stand-in for the HTML fetch-and-select library (outside code, renamed); hands on to jsoup.
package server;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;

import app.ui.RequestTask;
import content.RequestContext;
import remote.RemoteFile;

public final class ServerClient {
    /** The page to fetch; defaults to the app's market page. */
    public static final String URL_PROPERTY = "sinmungo.market.url";

    private final String url;

    private ServerClient(String url) {
        this.url = url;
    }

    public static ServerClient connect() {
        return new ServerClient(System.getProperty(URL_PROPERTY,
                "https://play.google.com/store/apps/details?id=com.prinotix.app.sinmungos&hl=ko&gl=US"));
    }

    public RequestContext load() throws IOException {
        return new RequestContext(Jsoup.connect(url).get());
    }

    public static void validatePath(String path) {
        Validate.notEmpty(path);
    }

    public static void validateFile(RemoteFile file) {
        Validate.notNull(file);
    }

    public static void execute(RequestTask task, RequestContext context) {
        task.run();
    }
}
