package app.handlers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.BannerImageTimer;
import io.selvedex.sdk.inappmessage.InAppMessageDao;
import io.selvedex.sdk.inappmessage.StickyBannerDialog;
import io.selvedex.sdk.inappmessage.StickyBannerFactory;
import io.selvedex.sdk.repository.InAppMessageCallback;
import io.selvedex.sdk.repository.RepositoryImpl;

import java.util.List;

// Runs the call selected by kind with the stored arguments.
public final class MultiActionTask implements Runnable {

	public final Object owner;
	public final Object view;
	public final Object message;

	public final int kind;

    /**
     * Fixed to kind 1, the openActionUrl call. Note that message is passed before the view there.
     */
    public MultiActionTask(StickyBannerFactory target,
                           DfnInAppMessage message,
                           View bannerView) {
        this.kind = 1;
        this.owner = target;
        this.message = message;
        this.view = bannerView;
    }

    /**
     * Arguments are untyped, and the kind decides which types run casts them to.
     */
    public MultiActionTask(Object target,
                           Object view,
                           Object message,
                           int kind) {
		this.kind = kind;
		this.owner = target;
		this.view = view;
		this.message = message;
	}

    @Override
    public final void run() {
    	// Kind 0 expects view to be a StickyBannerDialog. Kind 2 expects FrameLayout, FrameLayout and ImageView.
    	// Kinds 3 and 4 need a RepositoryImpl owner and a Completion in view. Any other kind treats owner as
    	// the InAppMessageDao, view as String and message as Completion.
    	switch (kind) {
	        case 0:
	            ((StickyBannerFactory) owner).closeWithTracking((StickyBannerDialog) view, (DfnInAppMessage) message);
	            break;
            case 1:
                ((StickyBannerFactory) owner).openActionUrl((DfnInAppMessage) message,
							                        (View)view);
                break;
            case 2:
                BannerImageTimer.showDefaultImage((FrameLayout) owner,
									                    (FrameLayout) view,
									                    (ImageView)message);
                break;
            case 3:
                ((RepositoryImpl) owner).openInAppMessage((Completion) view, (String)message);
                break;
            case 4:
                ((RepositoryImpl) owner).getActionHistoryByIds((Completion)view,
                               (List)message);
                break;
            default:
                InAppMessageCallback.saveApiResponse(
                                (InAppMessageDao) owner, (String)view,
                                (Completion)message);
    	}
    }

}
