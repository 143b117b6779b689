/*
 * Callback taking a web view object and the string parameters of one message.
 */
package ads.gmsg;

import java.util.Map;

public interface GmsgHandler {
    void handle(Object webViewCore, Map map);
}
