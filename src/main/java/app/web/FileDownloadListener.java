/*
 * Hands WebView download requests to the system DownloadManager. It derives a file name from the
 * Content-Disposition header, copies the WebView's cookies and user agent onto the request, and
 * saves into the public Downloads directory with a completion notification. Any exception while
 * building or enqueuing the request is only logged, so that download is skipped.
 */
package app.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.prinotix.app.sinmungos.MainActivity;

public final class FileDownloadListener implements DownloadListener 
{
    public final MainActivity activity;

    public FileDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 설명: 파일 다운로드 시작
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) 
    {
        try {
        	// log
        	Log.e("DownloadInfo", "url:"+url+"/userAgent:"+userAgent+"/contentDisposition:"+contentDisposition+"/mimetype:"+mimetype+"/contentLength:"+contentLength);
            // Strips the prefix, semicolons and quotes, e.g. attachment; filename="a.pdf"; becomes
            // a.pdf; only this exact lowercase prefix is removed, so other header forms keep their
            // text.
            String fileName = contentDisposition.replace("attachment; filename=", "");
        	fileName = fileName.replaceAll(";", "");
        	fileName = fileName.replaceAll("\"", "");
        	// Drops any directory part, so a header name like ../a/b.txt is saved as b.txt.
        	fileName = baseName(fileName);
        	// Blank names and bare dot references fall back to a name guessed from the URL and
        	// MIME type.
        	if (fileName.trim().isEmpty() || fileName.equals(".") || fileName.equals("..")) {
        		fileName = URLUtil.guessFileName(url, null, mimetype);
        	}
        	
        	DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            // Sends the cookies the WebView holds for this URL, so the download request carries
            // the same session as the page.
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription("파일을 다운로드합니다.");
            Log.e("FILENAME", fileName);
            request.setTitle(fileName);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            
            Toast.makeText(activity.getApplicationContext(), "파일을 다운로드합니다.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        	Log.e("Exception", e.toString());
        }    	
    }

    /**
     * Splits on either separator; with neither present lastIndexOf gives -1 and the whole name is
     * kept, e.g. a\b/c.txt gives c.txt.
     */
    private static String baseName(String name) {
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(idx + 1);
    }
}
