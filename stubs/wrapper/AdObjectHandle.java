// Stand-in for the ad SDK's object wrapper (IObjectWrapper) (outside code); also reached as wrappers.ObjectHandle.
package wrapper;

import android.os.Binder;

public class AdObjectHandle extends Binder {
    public final Object value;

    public AdObjectHandle(Object value) {
        this.value = value;
    }
}
