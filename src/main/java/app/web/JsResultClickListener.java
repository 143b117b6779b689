/*
 * Resolves a pending JavaScript dialog when a native dialog button is clicked: mode 1 cancels the
 * JsResult and any other mode confirms it, letting the page's alert or confirm call return.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultClickListener implements android.content.DialogInterface.OnClickListener 
{
    public final int mode;
    public final JsResult result;

    public JsResultClickListener(JsResult result, int mode) 
    {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (mode) {
        	case 0:
        		result.confirm();
        		break;
            case 1:
                result.cancel();
                break;
            default:
                result.confirm();
        }
    }
}
