// Stand-in for the ad SDK's object wrapper (IObjectWrapper) (outside code): wrapper.AdObjectHandle under a second name.
package wrappers;

import wrapper.AdObjectHandle;

public class ObjectHandle extends AdObjectHandle {
    public ObjectHandle(Object value) {
        super(value);
    }
}
