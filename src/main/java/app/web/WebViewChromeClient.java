/*
 * Acts as the WebChromeClient both for the main WebView and for the pop-up windows it opens, with
 * kind choosing the role. With kind 1, host is the MainActivity: JavaScript alerts and confirms
 * become native dialogs, file inputs open a picker menu, and window.open either asks before
 * leaving for an external page or loads the new window into a full-screen Dialog stored in
 * MainActivity.dialog. That pop-up's WebView gets a kind 0 client whose host is the kind 1 client,
 * so closing the pop-up reaches MainActivity through two host links and dismisses the same dialog.
 */
package app.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinotix.app.sinmungos.MainActivity;

import ads.webview.MultiWebViewClient;

import compat.WebSettingsApi16;

import helper.WebSettingsHelper;

/**
 * UI Helper 클래스
 */

public final class WebViewChromeClient extends WebChromeClient 
{
    /**
     * Kind 1 handles alerts, confirms, file choosers and new windows, and kind 0 handles only
     * window closing; every other combination falls through to the WebChromeClient default.
     */
    public final int kind;
    // kind 1: MainActivity, kind 0: 새 창을 띄운 부모 WebViewChromeClient
    public final Object host;

    public WebViewChromeClient(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

	@Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        switch (kind) {
            case 1:
                // Returning true tells the WebView this client will resolve the JsResult itself;
                // the OK button confirms it, and setCancelable(false) stops a back press from
                // closing the dialog without resolving it.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 0))
                        .setCancelable(false)
                        .create()
                        .show();
                return (true);
            default:
                return (super.onJsAlert(view, url, message, result));
        }
    }
    //window.confirm사용시 호출
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        switch (kind) {
            case 1:
                // OK uses mode 2, which JsResultClickListener treats as confirm, so window.confirm
                // returns true; Cancel uses mode 1 and returns false.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 2))
                        .setNegativeButton(android.R.string.cancel, new JsResultClickListener(result, 1))
                        .setCancelable(false)
                        .create()
                        .show();
                return (true);
            default:
                return (super.onJsConfirm(view, url, message, result));
        }
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        switch (kind) {
            case 0:
                Log.e("NEWWEBVIEW", "onCloseWindow");
                // Here host is the parent kind 1 client and its host is MainActivity; the dialog
                // built in onCreateWindow is dismissed and cleared so the next pop-up starts from
                // null.
                if ( ((MainActivity) ((WebViewChromeClient) host).host).dialog != null) {
                    ((MainActivity) ((WebViewChromeClient) host).host).dialog.dismiss();
                }
                ((MainActivity) ((WebViewChromeClient) host).host).dialog = null;
                // Destroyed after its dialog is gone so the pop-up WebView's resources are
                // released.
                window.destroy();
                break;
            default:
                Log.e("progress", "close");
                super.onCloseWindow(window);
        }
    }

    // For Lollipop 5.0+ Devices
    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback uploadMsg, FileChooserParams params)
    {
        switch (kind) {
            case 1:
            	System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");
            	Log.e("onShowFileChooser", "onShowFileChooser");

            	// The WebView expects every chooser callback to be answered, so any earlier
            	// pending one gets null, ending that request before the new callback is stored.
            	if ( ((MainActivity)host).filePathCallback != null) {
            		((MainActivity)host).filePathCallback.onReceiveValue(null);
            	}
            	((MainActivity)host).filePathCallback = uploadMsg;
            	
            	// The five entries map to indexes 0 to 4 in this order, which DialogClickListener
            	// mode 2 receives; cancelling the menu goes to CancelDialogListener mode 1.
            	CharSequence[] items = {"사진 촬영", "동영상 촬영", "사진 불러오기", "동영상 불러오기", "파일 선택"};
            	AlertDialog.Builder ab = new AlertDialog.Builder((MainActivity)host);
            	ab.setTitle("파일선택");
            	ab.setItems(items, new DialogClickListener(this, 2));
            	ab.setOnCancelListener(new CancelDialogListener(1, this));
            	ab.create().show();
            	// True means this client now owns filePathCallback and must answer it later.
            	return true;
            default:
            	return (super.onShowFileChooser(mWebView, uploadMsg, params));
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,  Message resultMsg) 
    {
		switch (kind) {
            case 1:
            	// 새창 생김
            	Log.e("WEBVIEW","onCreateWindow");
            	// requestFocusNodeHref fills the message with the focused link, so url is the
            	// clicked link's target; it can be null, which each check below allows for.
            	Message href = view.getHandler().obtainMessage();
            	view.requestFocusNodeHref(href);
            	String url = href.getData().getString("url");
            	Log.e("onCreateWindow => ", url + "");

            	boolean isExternal = false;

            	//URL처리.
            	if ((url != null && url.indexOf("bigdata.epeople.go.kr") > -1)
            			|| (url != null && url.indexOf("linkOpt=ext") > -1)) {
            		isExternal = true;
            	} else if (url != null && "http://bigdata.epeople.go.kr/,http://counseling.go.kr/sub/counsel/counsel02_01.do,https://www.clean.go.kr/cmm/secCtfc.do?menuId=M0406&uprMenuId=M0392&rqsTyCd=005&menuCode=acs,https://www.clean.go.kr/cmm/secCtfc.do?menuId=M0407&uprMenuId=M0392&rqsTyCd=002&menuCode=acs,https://www.clean.go.kr/cmm/secCtfc.do?menuId=M0408&uprMenuId=M0392&rqsTyCd=001&menuCode=acs,https://www.clean.go.kr/cmm/secCtfc.do?menuId=M0409&uprMenuId=M0392&rqsTyCd=004&menuCode=acs,https://www.clean.go.kr/cmm/secCtfc.do?menuId=M0410&uprMenuId=M0392&rqsTyCd=003&menuCode=acs,https://www.simpan.go.kr/,http://bigdata.epeople.go.kr/bigdata/bigMainPage.npaid/,http://bigdata.epeople.go.kr/bigdata/pot/stst/area/areaMain.npaid?dspMenuId=P0047&dspLinkMenuId=P0047,http://bigdata.epeople.go.kr/bigdata/pot/stst/mwkwrd/forwardStstMwkwrd.npaid?dspMenuId=P0053&dspLinkMenuId=P0053,http://www.110.go.kr/,http://www.juso.go.kr/,http://www.law.go.kr/,http://www.minwon.go.kr/,http://www.simpan.go.kr/,http://www.korea.go.kr/,http://www.hikorea.go.kr/,http://www.korea.kr/,http://www.data.go.kr/,http://kosis.kr/,http://www.g2b.go.kr/,http://www.work.go.kr/,http://www.startup.go.kr/,http://www.culture.go.kr/,http://www.open.go.kr/,http://www.happylife.go.kr/,http://www.me.go.kr/,http://www.president.go.kr/,http://www.acrc.go.kr/,https://www.110.go.kr/consult/affect.do,https://www.clean.go.kr/cmm/secCtfc.do?menuId=M0409&uprMenuId=M0392&rqsTyCd=004&menuCode=acs,https://www.clean.go.kr/cmm/secCtfc.do?menuId=M0406&uprMenuId=M0392&rqsTyCd=005&menuCode=acs,http://www.mogef.go.kr/msv/metooReport.do,http://www.sinmungo.kr/film/page/?m=rpt&p=1&epeople=Y,http://www.kawfartist.kr/hkor/login/member/login.do,https://1398.acrc.go.kr/hpg/corr/hpgCorrtReqStep1.do,https://1398.acrc.go.kr/hpg/req/hpgCsmStep1.do,http://bigdata.epeople.go.kr/,http://www.law.go.kr/lsInfoP.do?lsiSeq=173824#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=165531#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=165319#0000,http://www.law.go.kr/lsInfoP.do?lsiSeq=181064#0000,http://www.law.go.kr/lsInfoP.do?lsiSeq=190914#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=163383#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=159522#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=181098#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=190937#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=163822#0000,http://www.law.go.kr/admRulLsInfoP.do?chrClsCd=&admRulSeq=2200000035761,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=150100#0000,http://www.law.go.kr/lsEfInfoP.do?lsiSeq=159163#0000,http://privacy.kisa.or.kr,http://www.kopico.go.kr,http://www.spo.go.kr,http://cyberbureau.police.go.kr,https://www.hancom.com/cs_center/csDownload.do?boardcode=TAEMB&largecode=NVI&svstate=Y,https://get.adobe.com/kr/reader/,http://www.openoffice.org/download/index.html,http://www.korea.net/english/,https://contactkorea.kotra.or.kr/"
            			.indexOf(url) > -1) {
            		// The fixed comma-separated text is searched for url, so a url counts as
            		// external when it appears anywhere in that text, as a whole entry or as part
            		// of one.
            		Log.d("jdoe", "external");
            		isExternal = true;
            	}
            	
            	// External links create no window: the url is kept in MainActivity.externalUrl and
            	// a yes/no dialog appears, with DialogClickListener mode 1 for yes and 0 for no;
            	// resultMsg is never sent, matching the false return.
            	if(isExternal){
            		((MainActivity)host).externalUrl = url;
        			AlertDialog.Builder mBuilder = new AlertDialog.Builder(((MainActivity)host).activity);// 초기화
        			mBuilder.setMessage("외부페이지로 연결됩니다. 이동하겠습니까?");
        			mBuilder.setNegativeButton("아니오",new DialogClickListener(this, 0));
        			mBuilder.setPositiveButton("네",new DialogClickListener(this, 1));
        			AlertDialog dialog = mBuilder.create();
        			dialog.show();
            	}else {
            		// Internal links get a new WebView with JavaScript, DOM storage and nested
            		// windows enabled, file-URL access denied from API 16, and mixed-content
            		// handling set through WebSettingsHelper from API 21.
            		WebView newWebView = new WebView(((MainActivity)host));
                	// to initialize the new WebView
            		WebSettings setting = newWebView.getSettings();

                    setting.setJavaScriptEnabled(true);
                    setting.setDomStorageEnabled(true);
                    setting.setJavaScriptCanOpenWindowsAutomatically(true);
                    setting.setSupportMultipleWindows(true);
                    setting.setLoadWithOverviewMode(false);
                    setting.setUseWideViewPort(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        WebSettingsApi16.denyFileAccessFromFileUrls(setting);
                        WebSettingsApi16.denyUniversalAccessFromFileUrls(setting);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        WebSettingsHelper.configureMixedContent(setting);

                    Log.e("NEB UA", setting.getUserAgentString());
                    // The marker is appended with no separating space to whatever default user
                    // agent the new WebView reports.
                    setting.setUserAgentString(setting.getUserAgentString()+ "NEPMOBAPP?version=3.2.1");
                    ((MainActivity)host).dialog = new Dialog(((MainActivity)host));
                    ((MainActivity)host).dialog.setContentView(newWebView);
                    
                    // Both dimensions are set to MATCH_PARENT so the pop-up fills the screen; the
                    // params take effect only once they are passed back to setAttributes.
                    WindowManager.LayoutParams params = ((MainActivity)host).dialog.getWindow().getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    
                    ((MainActivity)host).dialog.getWindow().setAttributes(params);
                    ((MainActivity)host).dialog.setOnCancelListener(new CancelWebViewListener(this,newWebView));
                    // The pop-up gets a MultiWebViewClient built with 2 and this, and a kind 0
                    // chrome client hosted by this client, which is the link onCloseWindow follows
                    // back to MainActivity.
                    newWebView.setWebViewClient(new MultiWebViewClient(2, this));
                    newWebView.setWebChromeClient(new WebViewChromeClient(0, this));

                    ((MainActivity)host).dialog.show();
    				
                    // 웹뷰 띄움
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj; 
                    // Handing the new WebView to the transport and sending resultMsg completes the
                    // window creation, so the requested page loads inside the dialog.
                    transport.setWebView(newWebView); 
                    resultMsg.sendToTarget();
            	}
            	// False for external links tells the WebView that no window was created.
            	return !isExternal;
            default:
            	return (super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)); 
        }
    }
}
