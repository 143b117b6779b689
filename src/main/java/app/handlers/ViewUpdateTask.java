package app.handlers;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import io.selvedex.sdk.inappmessage.ImageLoadTimer;

// Updates the layout views through the handler selected by kind.
public final class ViewUpdateTask implements Runnable {

    public final LinearLayout layout;
	public final FrameLayout root;
	public final ProgressBar loadingProgress;
	public final ImageView dialogImage;
	
	public final int kind;
	
    public ViewUpdateTask(LinearLayout inAppMessageLayout,
                          FrameLayout rootLayout,
                          ProgressBar loadingProgress,
                          ImageView dialogImage,
                          int kind) {
    	this.kind = kind;
        this.layout = inAppMessageLayout;
        this.root = rootLayout;
        this.loadingProgress = loadingProgress;
        this.dialogImage = dialogImage;
    }

    @Override
    public final void run() {
        // Kind 0 is the full-screen timer's and every other value the modal timer's. Both receive the four views in
        // the same order. The default branch has no break, which has no effect because it is last.
        switch (kind) {
            case 0:
                ImageLoadTimer.showLoadedImage(layout, root,
									            	loadingProgress, dialogImage);
				break;
        	default:
        		ImageLoadTimer.showLoadedImage(layout, root,
						                		loadingProgress, dialogImage);
        }
    }

}
