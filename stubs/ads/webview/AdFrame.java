// Stand-in for the ad SDK's ad frame (outside code): the context and view an ad is shown in.
package ads.webview;

import android.content.Context;
import android.view.View;

public class AdFrame {
    public Context context;
    public View view;
}
