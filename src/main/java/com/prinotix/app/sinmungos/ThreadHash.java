/*
 * Runs an app hash check on a background thread at launch, blocks the main thread until that
 * thread ends, and then reads the result field. "success" closes the activity and "fail" shows a
 * non-cancelable dialog. Any other value, including the initial empty string, leaves the screen
 * open with nothing shown. computeApkHash is a static helper that hashes the leading content part
 * of an APK file.
 */
package com.prinotix.app.sinmungos;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import app.web.ButtonClickListener;
import app.web.AppHashCheckThread;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Locale;

import util.ServerClient;

public class ThreadHash extends Activity {
    // Declare Variable and initializing

    public String result="";
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppHashCheckThread AppHashCheckThread = new AppHashCheckThread(this);
        AppHashCheckThread.start();

        try {
            // main 쓰레드가 join 메소드가 호출된 thread 의 종료까지 기다림.
            // 해당 메소드에서 thread 의 상태에서 동기화가 이루어짐.
            AppHashCheckThread.join();
        } catch (InterruptedException e) {
            Log.e("ThreadHash", "InterruptedException");
        }

        Log.d(">>>>>threadResult", result);
        if(result == "success"){
            finish();
        }else if(result == "fail"){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("앱을 실행할 수 없습니다.")
                    .setCancelable(false)
                    .setPositiveButton("확인", new ButtonClickListener(2, this));

            builder.create();
            builder.show();
        }
    }

    public static String computeApkHash(String apkPath) {
        String hashvalue = "";

        try {
            RandomAccessFile raf = new RandomAccessFile(apkPath, "r");
            // Only the first apkContentsSize bytes take part in the hash; bytes after that offset
            // are ignored.
            long apkContentsSize = ServerClient.getContentsSize(raf);
            raf.close();

            System.out.println("Apk Contents Size : " + apkContentsSize + "(" + Integer.toHexString((int)apkContentsSize) + ")");

            InputStream fis = new FileInputStream(apkPath);
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            byte[] buffer = new byte[4096];
            int n = 0;
            long processedBytesLen = 0;

            while ((n = fis.read(buffer)) != -1) {
                processedBytesLen += n;

                if (processedBytesLen >= apkContentsSize) {
                    // The last buffer is cut at the boundary: with a size of 9000 and reads of
                    // 4096, the third read brings the total to 12288, so only 4096 - 3288 = 808
                    // bytes are hashed.
                    md.update(buffer, 0, (int)(n - (processedBytesLen - apkContentsSize)));
                    break;
                } else {
                    md.update(buffer, 0, n);
                }
            }

            fis.close();

            byte byteArray[] = md.digest();
            int hashLength = byteArray.length;
            // SHA-256 gives 32 bytes; only the first 16 are kept, giving 32 hex characters.
            if (byteArray.length > 16) {
                hashLength = 16;
            }

            for (int i = 0; i < hashLength; i++) {
                // Adding 0x100 forces three hex digits so leading zeros survive: 0x0A becomes
                // "10a", and substring(1) leaves "0a".
                hashvalue += Integer.toString((byteArray[i] & 0xFF) + 0x100, 16).substring(1);
            }

        } catch (Throwable t) {
            // Any failure, including a missing file, is swallowed and the hex built so far,
            // usually empty, is returned.
            System.out.println("Connection Exception occurred");
        }

        return hashvalue.toUpperCase(Locale.getDefault());
    }

}
