package app.handlers;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.InAppMessageDialog;
import io.selvedex.sdk.inappmessage.BannerImageTimer;
import io.selvedex.sdk.inappmessage.ImageLoadTimer;

// Forwards the click to the timer handler selected by kind.
public final class ButtonClickListener implements View.OnClickListener {

    public final Activity activity;
	public final DfnInAppMessage message;
	public final InAppMessageDialog listener;

    /**
     * Typed CountDownTimer but cast to ImageLoadTimer (kinds 0 and 1) or BannerImageTimer according
     * to kind, so it must be an instance of that branch's class.
     */
    public final CountDownTimer imgTimer;
	public final View view;
	public final boolean isShowAtOnce;
	
	public final int kind;
	
	public ButtonClickListener(CountDownTimer timer, Activity activity,
                               View view, boolean isShowAtOnce, DfnInAppMessage message,
                               InAppMessageDialog listener, int kind) {
		this.kind = kind;

		this.imgTimer = timer;
		this.activity = activity;
		this.view = view;
		this.isShowAtOnce = isShowAtOnce;
		this.message = message;
		this.listener = listener;
	}

    @Override
    public final void onClick(View v) {
        // Any kind other than 0 or 1 takes the BannerImageTimer branch. The stored view, not the clicked
        // one, is set up again.
        switch (kind) {
            case 0:
                ((ImageLoadTimer) imgTimer).setupImage(activity, view, message, listener, isShowAtOnce);
                break;
            case 1:
                ((ImageLoadTimer) imgTimer).setupImage(activity, view, message, listener, isShowAtOnce);
                break;
            default:
                ((BannerImageTimer) imgTimer).factory.bindImage(view, isShowAtOnce, message, listener, activity);
                break;
        }
    }

}
