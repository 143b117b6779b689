// Stand-in for the support library's text view helper (renamed) (outside code).
package app.dispatch;

import android.graphics.Typeface;

public class TextHelper {
    public boolean asyncFontPending;
    public Typeface fontTypeface;
    public int fontStyle;
}
