/*
 * Builds the ad page URL for an AdWebController off the main thread and then loads it into the
 * controller's web view. doInBackground first waits up to the configured x2 milliseconds for the
 * processor future. It stores the result on the owner, where MultiWebViewClient also uses it to
 * process click-out URLs. It then builds a query from queryInfo, may pass it through the
 * processor, and appends it after the base URL and a "#". onPostExecute runs on the main thread
 * and performs the load.
 */
package ads.webview;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.si;
import com.google.android.gms.internal.ads.ti;

import actionmode.ActionModeCallbackImpl;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class QueryUrlTask extends AsyncTask<Void, Void, String> {
    public final AdWebController owner;

    public QueryUrlTask(AdWebController owner) {
        this.owner = owner;
    }

    @Override
    public final String doInBackground(Void... voidArr) {
        try {
            owner.adDataProcessor = (si) owner.processorFuture.get(((Long) cm.e().a(fo.x2)).longValue(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // On interruption, failure or timeout the error is only logged. adDataProcessor keeps
            // its previous value, and if that is null the URL below goes unprocessed.
            h9.w0("", e);
        }
        Uri.Builder builder = new Uri.Builder();
        // Only the encoded query of this Uri reaches the returned string; its scheme and path are
        // not used there.
        Uri.Builder pathBuilder = builder.scheme("https://").appendEncodedPath((String) cm.e().a(fo.v2));
        ActionModeCallbackImpl queryInfo = owner.queryInfo;
        pathBuilder.appendQueryParameter("query", (String) queryInfo.query);
        pathBuilder.appendQueryParameter("pubId", (String) queryInfo.pubId);

        // Each params entry is appended after query and pubId. The values are cast to String, so
        // any other type throws ClassCastException.
        Map params = (Map) queryInfo.params;

        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            pathBuilder.appendQueryParameter(key, (String) params.get(key));
        }
        Uri build = builder.build();
        if (owner.adDataProcessor != null) {
            try {
                // A ti failure keeps the unprocessed Uri.
                build = owner.adDataProcessor.b(build, owner.context, null, false, null, null);
            } catch (ti e) {
                h9.w0("Unable to process ad data", e);
            }
        }

        String baseUrl = owner.getBaseUrl();
        String encodedQuery = build.getEncodedQuery();
        StringBuilder sBuilder = new StringBuilder((androidx.lifecycle.p_2.e(encodedQuery, androidx.lifecycle.p_2.e(baseUrl, 1))));
        // The query travels after a "#" as a fragment of the base URL.
        return sBuilder.append(baseUrl).append("#").append(encodedQuery).toString();
    }

    @Override
    public final void onPostExecute(String url) {
        // The controller's web view may be gone by now, and in that case the URL is dropped.
        if (owner.webView != null && url != null) {
            owner.webView.loadUrl(url);
        }
    }
}
