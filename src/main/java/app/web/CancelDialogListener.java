/*
 * Cancel listener for file-choice dialogs. Both actions answer MainActivity's pending
 * filePathCallback with null, which WebView treats as a cancelled pick, then clear the field and
 * dismiss. Action 0 gets the activity directly; any other reaches it through a
 * WebViewChromeClient's host.
 */
package app.web;

import android.content.DialogInterface;
import android.util.Log;

import com.prinotix.app.sinmungos.MainActivity;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final int action;
    public final Object target;

    public CancelDialogListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.action) {
            case 0:
                Log.e("AAA", "AAAAAAA");
                MainActivity mainActivity = (MainActivity) target;
                // filePathCallback must be non-null here or this throws NullPointerException.
                // Setting it to null afterwards keeps the same callback from being answered twice.
                mainActivity.filePathCallback.onReceiveValue(null);
                mainActivity.filePathCallback = null;
                dialogInterface.dismiss();
                return;
            default:
                Log.e("AAA", "AAAAAAA");
                WebViewChromeClient webViewChromeClient = (WebViewChromeClient) target;
                ((MainActivity) webViewChromeClient.host).filePathCallback.onReceiveValue(null);
                ((MainActivity) webViewChromeClient.host).filePathCallback = null;
                dialogInterface.dismiss();
                return;
        }
    }
}
