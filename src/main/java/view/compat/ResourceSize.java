/*
 * Int value provider: getValue returns the stored value whatever the context, and flags are only
 * stored.
 */
package view.compat;

import android.content.Context;

import provider.ValueProvider;

public final class ResourceSize implements ValueProvider {

    public int value;

    public int flags;

    public ResourceSize(int pixelValue) {
        this.value = pixelValue;
        this.flags = 0;
    }

    public ResourceSize() {

    }

    public ResourceSize(int value, int flags) {
        this();
        this.value = value;
        this.flags = flags;
    }

    @Override
    public final int getValue(Context context) {
        return this.value;
    }

    @Override
    public final int getLatestValue(Context context, boolean horizontal) {
        // Always 0, whatever the context or orientation, and never the stored value.
        return 0;
    }
}
