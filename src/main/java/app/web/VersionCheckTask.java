/*
 * Checks off the UI thread for a newer published version and prompts for an update. doInBackground
 * asks the server for the .newVersion entry and returns the first returned text shaped like a
 * three-part single-digit version. onPostExecute, on the UI thread, compares it with the built-in
 * current version and shows a non-cancelable dialog when it is newer. A failed request or no
 * matching entry yields null, and no dialog appears.
 */
package app.web;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.prinotix.app.sinmungos.MainActivity;

import app.ui.RequestTask;

import java.io.IOException;
import java.util.regex.Pattern;

import server.ServerClient;

import content.RequestContext;
import content.ResponseItem;

import remote.RemoteFile;
import remote.RemoteFileFactory;
import remote.ResultList;

/**
 * 마켓 최신 버전 확인 백그라운드 작업
 */
public final class VersionCheckTask extends AsyncTask
{
	public final MainActivity activity;

	public VersionCheckTask(MainActivity activity) {
	    this.activity = activity;
    }

	@Override
	public Object doInBackground(final Object... arg) 
	{
        try
        {
            // The context is loaded before the path and RemoteFile are validated and the request
            // runs; the request task fills values with response items.
            final RequestContext ctx = ServerClient.connect().load();
            final ResultList values = new ResultList();

            final String filePath = ".newVersion";
            ServerClient.validatePath(filePath);
            final RemoteFile remote = RemoteFileFactory.create(filePath);

            ServerClient.validateFile(remote);
            ServerClient.execute(new RequestTask(ctx, values, remote, 14, 0), ctx);
            for (int i = 0; i < values.size(); i++) {
                ResponseItem item = (ResponseItem)values.get(i);
                String version = item.getText();

                // Accepts strings like 3.2.9; a value such as 3.10.0 does not match and is skipped
                // in favour of later items.
                String pattern = "^[0-9]{1}.[0-9]{1}.[0-9]{1}$";
                if (Pattern.matches(pattern, version)) {
                    return (version);
                }
            }
		} catch (IOException ex) {
            Log.e("MainActivity", "IOException");
        }
		return (null);
	}
	
	@Override
	public void onPostExecute(Object arg) {
		String version = (String)arg;
		
		Log.d("MARKET_VERSION", "마켓 최신 버전: "+version);	
		Log.d("APP_VERSION", "현재 버전: 3.2.8");	
		
		// Plain string comparison is enough because both sides have single-digit parts, e.g.
		// "3.3.0".compareTo("3.2.8") is positive at the third character, so the dialog shows.
		if (version != null && version.compareTo("3.2.8") > 0) {
            // 마켓으로 새 버전이 출시되면 최신버전을 가져와 현재버전과 비교하여 현재 버전이 낮으면 다이얼로그 출력
        	
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // With setCancelable(false) the update button is the only way to close the dialog; its
            // listener gets mode 1 and this task.
            builder.setMessage("국민신문고 앱의 새 버전이 있습니다.\n"+"안정적인 사용을 위해 업데이트 해주세요.")
                    .setCancelable(false)
                    .setPositiveButton("업데이트", new ButtonClickListener(1, this));
            AlertDialog alert = builder.create();
            alert.setTitle("알림");
            alert.show();
		}

		super.onPostExecute(version);
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
	}
}
