package app.handlers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.inappmessage.d_2;
import io.selvedex.sdk.inappmessage.h_2;
import io.selvedex.sdk.inappmessage.i_2;
import io.selvedex.sdk.h.i_2$a;
import io.selvedex.sdk.repository.c_2;
import io.selvedex.sdk.l.c_2$c;

import java.util.List;

// Runs the call selected by kind with the stored arguments.
public final class MultiActionTask implements Runnable {

	public final Object owner;
	public final Object view;
	public final Object message;

	public final int kind;

    /**
     * Fixed to kind 1, the i_2.b call. Note that message is passed before the view there.
     */
    public MultiActionTask(i_2 target,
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
    	// Kind 0 expects view to be an h_2. Kind 2 expects FrameLayout, FrameLayout and ImageView.
    	// Kinds 3 and 4 need a c_2 owner and a Completion in view. Any other kind treats owner as
    	// d_2, view as String and message as Completion.
    	switch (kind) {
	        case 0:
	            i_2.d((i_2) owner, (h_2) view, (DfnInAppMessage) message);
	            break;
            case 1:
                i_2.b((i_2) owner,
							                        (DfnInAppMessage) message,
							                        (View)view);
                break;
            case 2:
                i_2$a.a((FrameLayout) owner,
									                    (FrameLayout) view,
									                    (ImageView)message);
                break;
            case 3:
                c_2.a((c_2) owner, (Completion) view, (String)message);
                break;
            case 4:
                c_2.v((c_2) owner, (Completion)view,
                               (List)message);
                break;
            default:
                c_2$c.a(
                                (d_2) owner, (String)view,
                                (Completion)message);
    	}
    }

}
