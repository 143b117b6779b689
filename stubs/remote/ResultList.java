// Stand-in for the HTML fetch-and-select library's result list (outside code, renamed).
package remote;

import java.util.ArrayList;

public final class ResultList extends ArrayList<Object> {
}
