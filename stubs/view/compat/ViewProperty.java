// Stand-in for the support library's view property accessor (renamed) (outside code).
package view.compat;

import android.view.View;

public abstract class ViewProperty {
    public final int key;
    public final Class type;

    public ViewProperty(int key, Class type) {
        this.key = key;
        this.type = type;
    }

    public abstract Object readValue(View view);
}
