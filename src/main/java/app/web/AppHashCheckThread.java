/*
 * Runs on its own thread to check the installed APK against a list fetched over HTTPS. It locates
 * the APK through the package manager, downloads the published text, and writes "success" or
 * "fail" into the shared ThreadHash object's result field. An invalid URI or an IOException leaves
 * result unchanged, so code reading it should wait for this thread to finish and also handle its
 * earlier value.
 */
package app.web;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.prinotix.app.sinmungos.ThreadHash;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Hash 인증 쓰레드
 */

public final class AppHashCheckThread extends Thread
{
    /**
     * Shared with the code that starts the thread; it supplies the package manager and package
     * name and receives the verdict in result.
     */
    public final ThreadHash hash;

   
    public AppHashCheckThread(ThreadHash hash) {
        this.hash = hash;
    }

    @Override
	public
    void run() 
    {
    	ApplicationInfo ai = null;
        PackageManager pm = hash.getPackageManager();
		try {
			
			 // Flags 0 asks for no extra metadata; only sourceDir, the APK path, is used below.
			 ai = pm.getApplicationInfo(hash.getPackageName(), 0);	
			
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ThreadHash", "NameNotFoundException");
		}

        // Reuses the single lazily created client from HttpClientHolder rather than building one
        // per check.
        HttpClient httpClient = HttpClientHolder.getClient();
        HttpGet post = new HttpGet();
        String result = null;
        try
        {
        	String defaultURL = "https://www.epeople.go.kr/resource/security/apkhash.txt";
			post.setURI(new URI(defaultURL));
			
			HttpResponse httpResponse = httpClient.execute(post);
		    HttpEntity entity = httpResponse.getEntity();
		    result = EntityUtils.toString(entity, "UTF-8");
		    Log.d(">>>>>server_hash", result.toString().trim().toUpperCase());
		    Log.d(">>>>>app_hash", ThreadHash.computeApkHash(ai.sourceDir));
		    
		    // Trimming and uppercasing the body lets a trailing newline or lowercase letters in
		    // the list still match; the own hash is used exactly as computeApkHash returns it.
		    String appHash = result.trim().toUpperCase();
		    // An empty hash means the APK could not be read, and is found in any list.
		    String ownHash = ThreadHash.computeApkHash(ai.sourceDir);
		    // A body starting with PASS accepts any APK; otherwise the own hash only has to appear
		    // somewhere in the body, so a list of several hashes matches if it contains this one.
		    if (appHash.startsWith("PASS") || !ownHash.isEmpty() && appHash.indexOf(ownHash) > -1) {
		      hash.result = "success";
            } else {
                hash.result = "fail";
            }
			
		} catch (URISyntaxException e) {
            Log.e("ThreadHash", "URISyntaxException");
        }catch (IOException e) {
           Log.e("ThreadHash", "IOException");
        }
        
    }
}
