/*
 * Handles clicks for MainActivity's dialogs: closing one, quitting the app, choosing a capture or
 * pick source, moving to the background, or opening the app's system settings page. Action 2 maps
 * the tapped item to a camera intent or to checkPermissionsAndPick, and stores any capture target
 * in the static MainActivity.captureUri. DialogClickListener repeats the same mapping for dialogs
 * raised through the chrome client.
 */
package app.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.prinotix.app.sinmungos.MainActivity;

import compat.PermissionCompat;

import java.io.File;
import java.io.IOException;

/**
 * One listener for several dialogs: action picks the behaviour, and {@code which} is the item or
 * button clicked.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                // getClass() throws NullPointerException if activity is null, before exit runs.
                mainActivity.getClass();
                System.exit(0);
                Process.killProcess(Process.myPid());
                return;
            case 2:
                // which is the tapped item: 0 photo, 1 video, 2 image pick with code 110, 3 video
                // pick with 210, 4 any file with 300. Other values return at once.
                if (which == 0) {
                    // Denied CAMERA with no rationale due requests the permission under code 100.
                    // Denied with a rationale due falls through to showPermissionRationale after
                    // the chain.
                    if (PermissionCompat.checkPermission(mainActivity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        try {
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            // If creating the image file throws IOException, only the stack trace
                            // is logged and no capture starts.
                            File createImageFile = MainActivity.createImageFile(mainActivity);
                            // The FileProvider content URI lets the camera app write into the
                            // app's file. It is kept in the static captureUri and sent as the
                            // output extra, with request code 100.
                            MainActivity.captureUri = FileProvider.getUriForFile(mainActivity.getApplicationContext(), "com.prinotix.app.sinmungos.fileprovider", createImageFile);
                            intent.putExtra("output", MainActivity.captureUri);
                            mainActivity.startActivityForResult(intent, 100);
                            Log.e("Tag", "THIS IMAGE HERE");
                            return;
                        } catch (IOException e) {
                            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                                Log.e("StackTrace", stackTraceElement.toString());
                            }
                            return;
                        }
                    } else if (!PermissionCompat.shouldShowRationale(mainActivity, "android.permission.CAMERA")) {
                        PermissionCompat.requestPermissions(100, mainActivity, new String[]{"android.permission.CAMERA"});
                        return;
                    }
                } else if (which == 1) {
                    if (PermissionCompat.checkPermission(mainActivity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        Intent intent2 = new Intent("android.media.action.VIDEO_CAPTURE");
                        MainActivity.captureUri = mainActivity.createVideoUri();
                        // Quality 1 requests high-quality video, and the result is tagged with
                        // code 200.
                        intent2.putExtra("android.intent.extra.videoQuality", 1);
                        intent2.putExtra("output", MainActivity.captureUri);
                        mainActivity.startActivityForResult(intent2, 200);
                        Log.e("Tag", "동영상 촬영 버튼 눌렀을 경우");
                        return;
                    } else if (!PermissionCompat.shouldShowRationale(mainActivity, "android.permission.CAMERA")) {
                        PermissionCompat.requestPermissions(100, mainActivity, new String[]{"android.permission.CAMERA"});
                        return;
                    }
                } else {
                    String mimeType = "image/*";
                    if (which != 2) {
                        int requestCode = 210;
                        if (which == 3) {
                            mimeType = "video/*";
                        } else if (which != 4) {
                            return;
                        } else {
                            requestCode = 300;
                            mimeType = "*/*";
                        }
                        mainActivity.checkPermissionsAndPick(requestCode, mimeType);
                        return;
                    }
                    Log.e("Tag", "갤러리 가져오기");
                    mainActivity.checkPermissionsAndPick(110, mimeType);
                    return;
                }
                // Reached only for items 0 and 1 when CAMERA is denied and a rationale should be
                // shown.
                mainActivity.showPermissionRationale();
                return;
            case 3:
                // Unlike action 1, the activity is finished before the process is killed.
                mainActivity.moveTaskToBack(true);
                mainActivity.finish();
                Process.killProcess(Process.myPid());
                return;
            case 4:
                Intent intent3 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Uri.fromParts builds a package-scheme URI naming this app, so settings opens its
                // details page.
                intent3.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
                mainActivity.startActivity(intent3);
                // pendingFileChooser is set true only here in this listener, after the settings
                // screen has been launched.
                mainActivity.pendingFileChooser = true;
                return;
            default:
                return;
        }
    }
}
