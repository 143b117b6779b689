/*
 * Serves as one WebViewClient for three hosts, chosen by mode. Mode 0 is an AdWebController, mode
 * 1 is MainActivity, and any other value is a WebViewChromeClient whose host is MainActivity. If
 * target does not match the mode, the casts throw ClassCastException. In mode 1 the callbacks
 * share MainActivity state: shouldOverrideUrlLoading sets isReady, and onPageFinished reads it to
 * decide on the splash image. onPageStarted hides the web view on the auto-login page, and
 * onPageFinished shows it again on the index pages. Mode 0 turns ad navigations into
 * AdWebController listener calls and resizes its web view.
 */
package ads.webview;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.e6;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.ti;
import com.prinotix.app.sinmungos.MainActivity;

import app.web.ValueCallbackHandler;
import app.web.WebViewChromeClient;
import compat.PermissionCompat;

public final class MultiWebViewClient extends WebViewClient {

    // 0: AdWebController, 1: MainActivity, otherwise: WebViewChromeClient
    public final Object target;
    public final int mode;

    /**
     * mode is fixed for the client's lifetime, so one instance always dispatches to the same
     * branch.
     */
    public MultiWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

        switch (mode){
            case 0: {
                    AdWebController adWebController = ((AdWebController) target);
                    // URLs under the controller's own base URL load inside the web view; every
                    // other URL is handled here and returns true.
                    if (url.startsWith(adWebController.getBaseUrl())) {
                        return false;
                    }

                    // Height applied to the ad web view; stays 0 unless the URL carries one
                    int height = 0;
                    // The three configured prefixes s2, t2 and u2 are tested in that order. s2
                    // reports W(3), t2 reports W(0), and u2 reports L() and may set a height. s2
                    // and t2 leave height at 0, so the resize below collapses the view.
                    if (url.startsWith((String) cm.e().a(fo.s2))) {
                        if (adWebController.adListener != null) {
                            try {
                                adWebController.adListener.W(3);
                            } catch (RemoteException e) {
                                h9.C0("#007 Could not call remote method.", e);
                            }
                        }
                    } else {
                        if (url.startsWith((String) cm.e().a(fo.t2))) {
                            if (adWebController.adListener != null) {
                                try {
                                    adWebController.adListener.W(0);
                                } catch (RemoteException e5) {
                                    h9.C0("#007 Could not call remote method.", e5);
                                }
                            }
                        } else {
                            if (!url.startsWith((String) cm.e().a(fo.u2))) {
                                if (url.startsWith("gmsg://")) {
                                    return true;
                                }
                                if (adWebController.adListener != null) {
                                    try {
                                        adWebController.adListener.H();
                                    } catch (RemoteException e7) {
                                        h9.C0("#007 Could not call remote method.", e7);
                                    }
                                }

                                if (adWebController.adDataProcessor != null) {
                                    Uri uri = Uri.parse(url);
                                    try {
                                        // If processing throws ti, uri keeps the parsed original,
                                        // so the unprocessed URL is opened.
                                        uri = adWebController.adDataProcessor.a(uri, adWebController.context, null, null);
                                    } catch (ti e8) {
                                        h9.w0("Unable to process ad data", e8);
                                    }
                                    url = uri.toString();
                                }

                                // The click-out opens in another app. When no app can take it, the
                                // failure is only logged, and true is still returned so the web
                                // view does not load it.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                try {
                                    adWebController.context.startActivity(intent);
                                } catch (ActivityNotFoundException e9) {
                                    h9.w0("No app can open the ad's URL", e9);
                                }
                                return true;
                            }

                            if (adWebController.adListener != null) {
                                try {
                                    adWebController.adListener.L();
                                } catch (RemoteException e6) {
                                    h9.C0("#007 Could not call remote method.", e6);
                                }
                            }
                            // For example "...?height=50" sets height to e6.a(context, 50). A
                            // missing or empty parameter skips this, and a non-numeric value like
                            // "abc" throws NumberFormatException, which leaves height at 0.
                            String heightParam = Uri.parse(url).getQueryParameter("height");
                            if (!TextUtils.isEmpty(heightParam)) {
                                try {
                                    cm.b();
                                    height = e6.a(adWebController.context, Integer.parseInt(heightParam));
                                } catch (NumberFormatException e4) {
                                    // keep the default height
                                }
                            }
                        }
                    }

                    // Reached for s2, t2 and u2 URLs: the view keeps full width, and its height
                    // becomes 0 or the parsed value.
                    if (adWebController.webView != null) {
                        // Full width; the height is the value worked out above.
                        adWebController.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    }
                    return true;
            }

            case 1:
                if (webView != null && url != null) {
                    Log.e("WEBVIEW", "shouldOverrideUrlLoading => " + url);

                    // isReady is true only for an exact match of the logged-in index page. Any
                    // other navigation clears it before onPageFinished reads it.
                    if(url.equals("https://www.epeople.go.kr/index.paid")){
                        ((MainActivity) target).isReady = true;
                    } else {
                        ((MainActivity) target).isReady = false;
                    }

                    // Any logout URL wipes every entry in the stored preferences, and commit
                    // writes synchronously. onPageStarted does the same for the same URL, so the
                    // clear can run twice, which leaves the same empty result.
                    if (url.indexOf("/logout.npaid") > -1) {
                        ((MainActivity) target).prefs = ((MainActivity) target).activity.getSharedPreferences("EpeoplePreferences", Context.MODE_PRIVATE);
                        ((MainActivity) target).prefsEditor = ((MainActivity) target).prefs.edit();
                        ((MainActivity) target).prefsEditor.clear();
                        ((MainActivity) target).prefsEditor.commit();
                    }
                    // 구글 스토어로 이동
                    if (url.contains("play.google.com")) {
                        String[] protocol = url.split("details");
                        if (protocol.length > 1) {
                            String str = "market://details" + protocol[1];
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                            webView.getContext().startActivity(intent);
                            return true;
                        }
                    }

                    // Web URLs are loaded into this same view instead of being passed on, and true
                    // stops the default handling.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Log.e("WEBVIEW", "shouldOverrideUrlLoading => http");
                        webView.loadUrl(url);
                        return true;
                    } else {
                        Intent intent;
                        try {
                            // Other schemes are parsed with URI_INTENT_SCHEME, which also
                            // understands the "intent:" syntax.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (java.net.URISyntaxException ex) {
                            // 이 Exception에 해당되는 Url였다면 아래 startActivity를 진행할 수 없으므로
                            // 여기서 false 처리
                            return false;
                        }
                        // Resolution is limited to activities that accept BROWSABLE, and any
                        // explicit component or selector that the URL named is dropped.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        try {
                            webView.getContext().startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            // When no app handles an "intent:" URL that names a package, the
                            // package's market page opens instead. Without a package, the method
                            // returns false and the web view tries the URL itself.
                            if (url.startsWith("intent:")) {
                                // 찾을수 없으면 안드로이드 Market에서 어플리케이션 찾기
                                if (intent.getPackage() != null) {
                                    String str = "market://details?id=" + intent.getPackage();
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                                    webView.getContext().startActivity(marketIntent);
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            default:

                // The log runs before the null check, so a null url is logged as "null".
                Log.e("NEWWEBVIEW", "shouldOverrideUrlLoading => " + url);

                if (webView != null && url != null) {
                    ((MainActivity) ((WebViewChromeClient) target).host).currentUrl = url;
                    if (url.contains("play.google.com")) {
                        String[] protocol = url.split("details");
                        if (protocol.length > 1) {
                            String str = "market://details" + protocol[1];
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                            webView.getContext().startActivity(intent);
                            return true;
                        }
                    }

                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Log.e("NEWWEBVIEW", "shouldOverrideUrlLoading => http");
                        webView.loadUrl(url);
                        return true;
                    } else {
                        Intent intent;
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (java.net.URISyntaxException ex) {
                            // Unlike mode 1, an unparseable URL is swallowed here (true), so the
                            // web view does not try to load it.
                            return true;
                        }
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        try {
                            webView.getContext().startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            if (url.startsWith("intent:")) {
                                // 찾을수 없으면 안드로이드 Market에서 어플리케이션 찾기
                                if (intent.getPackage() != null) {
                                    String str = "market://details?id=" + intent.getPackage();
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                                    webView.getContext().startActivity(marketIntent);
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    return true;
                }

                // Reached only when no app and no market fallback could take the intent, which
                // ends in false.
                break;
        }
        return false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode){
            case 1:
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted", url);
                // The auto-login page is loaded hidden; onPageFinished reveals the web view later
                // on the index pages.
                if ("https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid".equals(url)) {
                    ((MainActivity) target).webView.setVisibility(View.GONE);
                }

                // 로그아웃 클릭시
                if (url.indexOf("/logout.npaid") > -1) {
                    ((MainActivity) target).prefs = ((MainActivity) target).activity.getSharedPreferences("EpeoplePreferences", Context.MODE_PRIVATE);
                    ((MainActivity) target).prefsEditor = ((MainActivity) target).prefs.edit();
                    ((MainActivity) target).prefsEditor.clear();
                    ((MainActivity) target).prefsEditor.commit();
                }
                break;

            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode){
            case 1:
                // super.onPageFinished is not called in modes 1 and 2.
                Log.e("WEBVIEW", "onPageFinished => " + url);
                ((MainActivity) target).currentUrl = url;

                // On the logged-out index page the web view is shown. The splash is hidden only if
                // the last navigation was not to the logged-in index, which would hide it itself.
                if (url.equals("https://www.epeople.go.kr/index.jsp")) {
                    Log.d("mskim", "미로그인");
                    if (!((MainActivity) target).isReady) {
                        ((MainActivity) target).splashImage.setVisibility(View.GONE);
                    }
                    ((MainActivity) target).webView.setVisibility(View.VISIBLE);
                }

                if (url.equals("https://www.epeople.go.kr/index.paid")) {
                    Log.d("mskim", "자동 로그인");
                    ((MainActivity) target).splashImage.setVisibility(View.GONE);
                    ((MainActivity) target).webView.setVisibility(View.VISIBLE);
                }

                // On these three request-form pages, a single missing grant among coarse location,
                // fine location and storage write requests all three together, with request code
                // 1.
                if (url.equals("https://www.epeople.go.kr/nep/pttn/gnrlPttn/PttnRqstWrtnInfo.paid") ||
                        url.equals("https://www.epeople.go.kr/nep/pttn/ativeAdmn/ativeAdmnRqst.paid#skip") ||
                        url.equals("https://www.epeople.go.kr/nep/pttn/negativePttn/negativePttnRqst.paid")) {

                    if (PermissionCompat.checkPermission((MainActivity) target, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                            PermissionCompat.checkPermission((MainActivity) target, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                            PermissionCompat.checkPermission((MainActivity) target, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        String[] permissions = {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        PermissionCompat.requestPermissions(1, (MainActivity) target, permissions);
                    }
                }

                // 자동 로그인
                if ("https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid".equals(url)) {
                    // The order of this else-if chain matters. An exact auto-login URL gets tag 0,
                    // the setup page gets tag 1, and tag 2 catches only URLs that contain the
                    // auto-login address without equalling it, such as one with a query. The page
                    // HTML is evaluated only from KitKat on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        androidx.activity.WebViewApi19.evaluateDocumentHtml(((MainActivity) target).webView, new ValueCallbackHandler(this, 0));
                    }
                } else if (url.indexOf("https://www.epeople.go.kr/nep/crtf/insertMoapStupInfo.npaid") > -1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        androidx.activity.WebViewApi19.evaluateDocumentHtml(((MainActivity) target).webView, new ValueCallbackHandler(this, 1));
                    }
                } else if (url.indexOf("https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid") > -1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        androidx.activity.WebViewApi19.evaluateDocumentHtml(((MainActivity) target).webView, new ValueCallbackHandler(this, 2));
                    }
                }

                // Cookies are written to storage after each page so a session survives a restart.
                // Before Lollipop this goes through CookieSyncManager, and from Lollipop on
                // through CookieManager.flush.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    android.webkit.CookieSyncManager.getInstance().sync();
                } else {
                    android.webkit.CookieManager.getInstance().flush();
                }
                break;

            // For mode 2, the secondary view only persists cookies and skips the page-specific
            // handling.
            case 2:
                Log.e("NEWWEBVIEW", "onPageFinished");

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    android.webkit.CookieSyncManager.getInstance().sync();
                } else {
                    android.webkit.CookieManager.getInstance().flush();
                }
                break;
            default:
                super.onPageFinished(webView, url);
                break;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

        switch (mode){
            // This overload exists only from API 23 and fires for subresources as well as the main
            // frame. Only a main-frame error reports W(0), the same as a t2 URL.
            case 0:
                AdWebController adWebController = ((AdWebController) target);
                if (adWebController.adListener != null && request.isForMainFrame()) {
                    try {
                        adWebController.adListener.W(0);
                    } catch (RemoteException e) {
                        h9.C0("#007 Could not call remote method.", e);
                    }
                }
                break;
            default:
                super.onReceivedError(webView, request, error);
                break;
        }
    }
}
