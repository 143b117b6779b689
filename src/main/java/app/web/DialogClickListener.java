/*
 * Click listener for dialogs raised through the WebView chrome client; every branch casts
 * client.host to MainActivity, so the host must be that activity. The capture-or-pick branch maps
 * the tapped item to a camera intent or to checkPermissionsAndPick with a request code and MIME
 * type. This is the same mapping as action 2 of MainDialogClickListener, and camera targets go
 * into the static MainActivity.captureUri that both listeners share.
 */
package app.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prinotix.app.sinmungos.MainActivity;

import compat.PermissionCompat;

import java.io.File;
import java.io.IOException;

/**
 * Reaches the activity through client.host. Action 0 shows a toast, 1 opens externalUrl, any other
 * picks a capture or file source by item.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final WebViewChromeClient client;

    public DialogClickListener(WebViewChromeClient client, int action) {
        this.action = action;
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WebViewChromeClient webViewChromeClient = this.client;
        switch (this.action) {
            case 0:
                Toast.makeText((MainActivity) webViewChromeClient.host, "취소", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Intent intent = new Intent("android.intent.action.VIEW");
                // externalUrl is parsed as a URI and opened by whichever app handles VIEW for it.
                intent.setData(Uri.parse(((MainActivity) webViewChromeClient.host).externalUrl));
                ((MainActivity) webViewChromeClient.host).activity.startActivity(intent);
                return;
            default:
                // which is the tapped item: 0 photo capture, 1 video capture, 2 image pick with
                // code 110, 3 video pick with 210, 4 any file with 300. Any other value does
                // nothing.
                if (which == 0) {
                    // With CAMERA granted, the photo capture runs. If it is not granted and no
                    // rationale is due, the permission is requested under code 100.
                    if (PermissionCompat.checkPermission((MainActivity) webViewChromeClient.host, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        try {
                            Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                            // If createImageFile throws IOException, the stack trace is logged
                            // line by line and no camera is started.
                            File createImageFile = MainActivity.createImageFile((MainActivity) webViewChromeClient.host);
                            // The file is wrapped in a content URI from the app's FileProvider
                            // authority so the camera app can write to it. That URI is passed as
                            // the output extra, MediaStore.EXTRA_OUTPUT. Code 100 also tags the
                            // permission request, but the two come back through onActivityResult
                            // and onRequestPermissionsResult respectively.
                            MainActivity.captureUri = FileProvider.getUriForFile(((MainActivity) webViewChromeClient.host).getApplicationContext(), "com.prinotix.app.sinmungos.fileprovider", createImageFile);
                            intent2.putExtra("output", MainActivity.captureUri);
                            ((MainActivity) webViewChromeClient.host).startActivityForResult(intent2, 100);
                            Log.e("Tag", "THIS IMAGE HERE");
                            return;
                        } catch (IOException e) {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                Log.e("StackTrace", stackTraceElement.toString());
                            }
                            return;
                        }
                    } else if (!PermissionCompat.shouldShowRationale((MainActivity) webViewChromeClient.host, "android.permission.CAMERA")) {
                        PermissionCompat.requestPermissions(100, (MainActivity) webViewChromeClient.host, new String[]{"android.permission.CAMERA"});
                        return;
                    }
                } else if (which == 1) {
                    if (PermissionCompat.checkPermission((MainActivity) webViewChromeClient.host, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        Intent intent3 = new Intent("android.media.action.VIDEO_CAPTURE");
                        MainActivity.captureUri = ((MainActivity) webViewChromeClient.host).createVideoUri();
                        // A videoQuality of 1 asks the camera app for high quality. The output URI
                        // comes from createVideoUri rather than from a FileProvider file.
                        intent3.putExtra("android.intent.extra.videoQuality", 1);
                        intent3.putExtra("output", MainActivity.captureUri);
                        ((MainActivity) webViewChromeClient.host).startActivityForResult(intent3, 200);
                        Log.e("Tag", "동영상 촬영 버튼 눌렀을 경우");
                        return;
                    } else if (!PermissionCompat.shouldShowRationale((MainActivity) webViewChromeClient.host, "android.permission.CAMERA")) {
                        PermissionCompat.requestPermissions(100, (MainActivity) webViewChromeClient.host, new String[]{"android.permission.CAMERA"});
                        return;
                    }
                } else {
                    String mimeType = "image/*";
                    MainActivity mainActivity = null;
                    if (which != 2) {
                        int requestCode = 210;
                        if (which == 3) {
                            mainActivity = (MainActivity) webViewChromeClient.host;
                            mimeType = "video/*";
                        } else if (which != 4) {
                            // Negative values, such as dialog button indexes, also return here.
                            return;
                        } else {
                            mainActivity = (MainActivity) webViewChromeClient.host;
                            requestCode = 300;
                            mimeType = "*/*";
                        }
                        mainActivity.checkPermissionsAndPick(requestCode, mimeType);
                        return;
                    }
                    Log.e("Tag", "갤러리 가져오기");
                    ((MainActivity) webViewChromeClient.host).checkPermissionsAndPick(110, mimeType);
                    return;
                }
                ((MainActivity) webViewChromeClient.host).showPermissionRationale();
                return;
        }
    }
}
