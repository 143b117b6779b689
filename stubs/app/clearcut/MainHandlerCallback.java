// Stand-in for the image loader's recycler handler callback (renamed) (outside code): runs posted tasks (message 1).
package app.clearcut;

import android.os.Handler;
import android.os.Message;

public final class MainHandlerCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 1) {
            return false;
        }
        ((ExclusiveTask) message.obj).run();
        return true;
    }
}
