// Stand-in for a support-library request dispatcher (renamed) (outside code): a queue of requests with their tasks.
package dispatch;

import java.util.ArrayList;
import java.util.List;

public class Dispatcher {
    public static class Queue {
        public final List<Object[]> pending = new ArrayList<>();

        public void enqueue(requests.Request request, Object task) {
            pending.add(new Object[] {request, task});
        }
    }

    private final Queue queue = new Queue();

    public Queue queue() {
        return queue;
    }
}
