/*
 * Hosts a single web view that shows a petition portal and connects it to native device features.
 * onCreate launches a companion activity and shows a first-run screen once. It stops at a dialog
 * on rooted devices; otherwise it sets up cookies, settings, clients and two JavaScript
 * interfaces, then loads either the plain home page or an auto-login address built from a stored
 * member id and the device id. A file request from the page leaves a callback in filePathCallback:
 * onResume offers the capture or pick menu, the permission and picker methods start the chosen
 * activity, and onActivityResult answers the callback once and clears it. Back presses are routed
 * by page path, and web view history is saved and restored with the instance state.
 */
package com.prinotix.app.sinmungos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.IntroResultCallback;

import com.bumptech.glide.Glide;

import helper.WebSettingsHelper;

import compat.PermissionCompat;

import ui.BaseActivity;

import app.web.CancelDialogListener;
import app.web.DocumentLoadBridge;
import app.web.FileDownloadListener;
import app.web.JsBridge;
import app.web.MainDialogClickListener;
import app.web.VersionCheckTask;
import app.web.WebViewChromeClient;

import ads.webview.MultiWebViewClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends BaseActivity {

    /**
     * Set to this in onCreate, and the dialogs below are built with it, so they rely on onCreate
     * having run first.
     */
    public MainActivity activity;
    /**
     * Static, so it is shared across instances and survives recreation; onActivityResult returns
     * it as the only file for capture codes 100 and 200.
     */
    public static Uri captureUri;
    /**
     * Static path of the most recent recording target, assigned each time createVideoUri runs.
     */
    public static File videoFile;

    public String androidId;
    public String memberId;
    public String externalUrl = "";
    /**
     * Raw callback for the page's open file chooser. onActivityResult answers it with the picked
     * URIs or null and then clears it; while it is null, the chooser branches there are skipped.
     */
    public ValueCallback filePathCallback;
    private Handler handler = new Handler();

    /**
     * When true, the next onResume shows the capture and pick menu and resets the flag, so the
     * menu appears once per request.
     */
    public boolean pendingFileChooser = false;
    /**
     * Registered while the field is initialised, because the result API requires registration
     * before the activity starts; onCreate uses it for the first-run screen, and results go to
     * IntroResultCallback.
     */
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new IntroResultCallback(this));

    /**
     * Opened in onCreate; its stored mbrId decides between the normal start page and the
     * auto-login address.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public WebView webView;
    public WebSettings webSettings;

    /**
     * Checked in onCreate only when starting su did not work; an existing regular file at any of
     * these paths marks the device as rooted.
     */
    public static final String[] suPaths = {
            "/system/bin/su",
            "/system/xbin/su",
            "/system/app/SuperUser.apk",
            "/data/data/com.noshufou.android.su",
            "/data/data/com.tegrak.lagfix",
            "/data/data/eu.chainfire.supersu"};

    /**
     * Turned true by a zero-delay post in onCreate, so it becomes true only after the current
     * main-thread work, including the rest of onCreate, is done.
     */
    public boolean isReady;
    public Dialog dialog;
    public ImageView splashImage;

    /**
     * Read by onBackPressed to choose the back behaviour; a null value is handled like the main
     * page.
     */
    public String currentUrl;

    /**
     * Creates an empty JPEG in the app-specific pictures directory. The prefix is JPEG_ plus a
     * timestamp to the second, and createTempFile adds its own unique part, so two calls in the
     * same second still get different files. Throws IOException when the file cannot be created.
     */
    public static File createImageFile(MainActivity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    // 파일 선택 권한 체크 후 호출
    public final void checkPermissionsAndPick(int requestCode, String mimeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionCompat.checkPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    PermissionCompat.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    PermissionCompat.checkPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                launchFilePicker(requestCode, mimeType);
            } else if (PermissionCompat.shouldShowRationale(this, Manifest.permission.CAMERA) ||
                    PermissionCompat.shouldShowRationale(this, Manifest.permission.READ_MEDIA_IMAGES) ||
                    PermissionCompat.shouldShowRationale(this, Manifest.permission.READ_MEDIA_VIDEO)) {
                showPermissionRationale();
            } else {
                requestAppPermissions();
            }
        } else {
            if (PermissionCompat.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    PermissionCompat.checkPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchFilePicker(requestCode, mimeType);
            } else if (PermissionCompat.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    PermissionCompat.shouldShowRationale(this, Manifest.permission.CAMERA)) {
                showPermissionRationale();
            } else {
                requestAppPermissions();
            }
        }
    }

    // 파일 선택 권한 설명 다이얼로그
    public final void showPermissionRationale() {
        // The dialog is not cancelable, so it can only be left through OK, whose action
        // MainDialogClickListener decides from code 4.
        new AlertDialog.Builder(activity)
                .setTitle("알림")
                .setMessage("해당 기능을 사용하기 위해서는 카메라 권한과 사진 및 동영상 권한을 허용해야합니다.")
                .setPositiveButton(android.R.string.ok, new MainDialogClickListener(this, 4))
                .setCancelable(false)
                .create()
                .show();
    }

    // 파일 선택기 실행 분기 (이미지/영상/전체)
    public final void launchFilePicker(int requestCode, String mimeType) {
        // From Lollipop on, code 110 picks an image and 210 a video from the media store. Any
        // other code opens a generic chooser for openable content, filtered by mimeType and
        // limited to one item. Each intent is wrapped in a system chooser, and the same request
        // code comes back to onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent;
            if (requestCode == 110) { // 사진 선택
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
            } else if (requestCode == 210) { // 영상 선택
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
            } else { // 전체 개체
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            }
            startActivityForResult(Intent.createChooser(intent, "Choose an action"), requestCode);
        } else {
            // Before Lollipop only codes 110 and 210 start a picker, and any other code starts
            // nothing.
            if (requestCode == 110) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 110);
            } else if (requestCode == 210) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 210);
            }
        }
    }

    /**
     * Builds a new .mp4 path in a sinmungo folder under the public pictures directory, named v_
     * plus a timestamp to the second. It stores the path in videoFile and returns a URI to hand to
     * a recorder. Unlike createImageFile it creates no file, so two calls in the same second yield
     * the same path.
     */
    public final Uri createVideoUri() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File sinmungoDir = new File(path, "sinmungo");
        // A failed mkdirs is only logged, and the method carries on to build the path.
        if (!sinmungoDir.exists() && !sinmungoDir.mkdirs()) {
            Log.d("", "Failed creat sinmungo file directory");
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String outputPath = sinmungoDir.getPath() + File.separator + "v_" + timeStamp + ".mp4";
        videoFile =  new File(outputPath);

        // 파일 Uri 생성 (Nougat 이상 대응)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Nougat on, file URIs may not be passed to other apps, so a content URI comes
            // from the FileProvider whose authority is the package name plus .fileprovider; older
            // versions get the plain file URI.
            return FileProvider.getUriForFile(this, getApplication().getPackageName() + ".fileprovider", videoFile);
        } else {
            return Uri.fromFile(videoFile);
        }
    }


    // 필수 앱 권한 요청 (녹음, 저장소, 전화, 카메라, 위치)
    public final void requestAppPermissions() {
        // Collects only the permissions not yet granted, adds notification and the three
        // media-read permissions on Android 13 and later, and asks for all of them in one request
        // with code 777. Nothing is requested below Marshmallow, where permissions are granted at
        // install, or when the list ends up empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<>();
            if (PermissionCompat.checkPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(RECORD_AUDIO);
            if (PermissionCompat.checkPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(READ_EXTERNAL_STORAGE);
            if (PermissionCompat.checkPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(WRITE_EXTERNAL_STORAGE);
            if (PermissionCompat.checkPermission(this, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(READ_PHONE_STATE);
            if (PermissionCompat.checkPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(CAMERA);
            if (PermissionCompat.checkPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(ACCESS_COARSE_LOCATION);
            if (PermissionCompat.checkPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(ACCESS_FINE_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PermissionCompat.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
                if (PermissionCompat.checkPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(Manifest.permission.READ_MEDIA_AUDIO);
                if (PermissionCompat.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
                if (PermissionCompat.checkPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
            if (!permissionsNeeded.isEmpty()) {
                PermissionCompat.requestPermissions(777, this, permissionsNeeded.toArray(new String[0]));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Base handling runs first for every result, before the file chooser and recording codes
        // are checked here.
        onBaseActivityResult(requestCode, resultCode, data);

        // 카메라 촬영 결과 처리
        // A recreated activity has no file chooser callback left to answer.
        if((requestCode == 100 || requestCode == 200) && filePathCallback != null){
            // For capture codes the photo or video was written to captureUri, so on success that
            // single URI is the whole answer.
            if (resultCode == RESULT_OK) {
                Log.e("Tag", "여기서 타니?" + captureUri.getPath());
                // 이미지를 성공적으로 가져온 경우
                Uri[] results = new Uri[]{captureUri};
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else if (resultCode == RESULT_CANCELED) {
                // 이미지를 가져오는 것을 취소한 경우
                Log.e("Tag", "여기가 파일 페스 정리 중 인가?" + captureUri.getPath());
                File originalFile = new File(captureUri.getPath());
                String originalName = originalFile.getName();        // 원본 파일 이름
                String extension = "";

                int i = originalName.lastIndexOf(".");
                if (i > 0) {
                    extension = originalName.substring(i);           // 확장자 추출 (예: .jpg)
                }

                Log.e("Tag", "여기가 파일 페스 정리 대 인가?" + captureUri.getPath());
                // A cancelled capture took no picture, so the page gets null, as for other codes.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            } else {
                Log.e("Tag", "여기가 파일 페스 정리 대 인가?" + captureUri.getPath());
                // Any other result code also answers null and clears the callback.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }else if((requestCode == 110 || requestCode == 210 || requestCode == 300) && filePathCallback != null){ // 앨범 또는 파일 선택 결과 처리

            // Codes 110, 210 and 300 come from the pickers; a cancelled or failed pick answers
            // null.
            if (resultCode == RESULT_OK) {
                // Below Lollipop a successful pick is not passed on here, and the callback stays
                // set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results;

                    // A multi-item selection arrives as ClipData with one URI per item; a single
                    // pick has no ClipData and is parsed from the intent by WebSettingsHelper.
                    ClipData clipData = data.getClipData();
                    if (clipData == null) {
                        results = WebSettingsHelper.parseFileChooserResult(data, resultCode);
                    } else {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;

                }
            } else{
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;

            }
        }

        // 녹음 완료 시 결과값 전달
        if (requestCode == 400){
            // Code 400 is the recording screen, and only result code 410 carries text. Both extras
            // are escaped before they are spliced into a call to the page function moSttPopupRslt
            // with section first and text second.
            if (resultCode == 410) {
                String sttText = data.getStringExtra("sttText");
                String sctn = data.getStringExtra("sctn");
                // Example: sctn a and sttText it's give moSttPopupRslt('a','it\x27s'), so the
                // apostrophe cannot end the quoted argument.
                webView.loadUrl("javascript:"+"moSttPopupRslt('"+escapeJsString(sctn)+"','"+escapeJsString(sttText)+"')");
            }
        }
    }

    // 작은따옴표 문자열 리터럴 안에 안전하게 넣을 수 있도록 특수 문자를 이스케이프
    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\x27"); break;
                case '"': sb.append("\\x22"); break;
                case '%': sb.append("\\x25"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // 뒤로 가기 버튼 처리 (페이지별 분기 및 종료 다이얼로그)
    @Override
    public final void onBackPressed() {

        Log.e("BACK", "url : " + currentUrl);
        // Appending a query makes sure the text holds a '?', so split always yields a first part.
        // The regex then removes everything up to and including the portal host, leaving only the
        // path; for example a URL ending in /nep/prpl/x.paid?a=1 becomes /nep/prpl/x.paid. A null
        // currentUrl becomes the text null, which matches neither list and reaches the exit check.
        String url = currentUrl + "?dfssa";
        url = url.replaceFirst("^.*?epeople\\.go\\.kr", "");
        url = url.split("\\?")[0];

        Log.e("BACK", "url : " + url);

        // 민원신청 작성 중 등의 오류 페이지는 없으므로 이전 버튼으로
        if(!url.isEmpty() && "/nep/pttn/gnrlPttn/PttnRqstWrtnCont.paid,/nep/pttn/gnrlPttn/PttnRqstSmlrCase.paid,/nep/pttn/gnrlPttn/PttnRqstNsttChce.paid,/nep/pttn/negativePttn/negativePttnCont.paid,/nep/pttn/negativePttn/negativeRqstSmlrCase.paid,/nep/pttn/negativePttn/negativePttnNsttChce.paid,/nep/pttn/gjDmgPttn/gjDmgPttnRqstWrtnCont.paid,/nep/pttn/gjDmgPttn/gjDmgPttnSmlrCaseList.paid,/nep/pttn/gjDmgPttn/gjDmgPttnRqstNsttChce.paid,/nep/pttn/etcStmt/etcGjStmtRqstWrtnCont.paid,/nep/pttn/etcStmt/etcGjStmtCaseList.paid,/nep/pttn/etcStmt/etcGjStmtRqstNsttChce.paid,/nep/bdgtWst/insertBdgtWstRqst.paid,/nep/bdgtWst/inserBdgtWstTmpr.paid,/nep/bdgtWst/insertBdgtRdcnPrpslRqst.paid,/nep/bdgtWst/inserBdgtRdcnPrpslTmpr.paid,/nep/prpl/insertGnrlPrplTmprSave.paid,/nep/prpl/selectGnrlPrpslRqstPage.paid,/nep/prpl/insertPrpslTmprSave2.paid,/nep/prpl/insertPbsbsrpnTmprPrpslRqst.paid"
                .indexOf(url) > -1) {
            new AlertDialog.Builder(activity)
                    .setTitle("알림")
                    .setMessage("화면 하단의 이전버튼을 이용하여 뒤로가기 해주시기 바랍니다.")
                    .setPositiveButton(android.R.string.ok, new MainDialogClickListener(this, 5))
                    .setCancelable(false)
                    .create()
                    .show();
        }
        // 민원신청이 완료된 이후 화면에서는 동일하게 메인으로 이동 (동일뷰가 호출되기 때문에)
        else if (!url.isEmpty() && "/nep/pttn/gnrlPttn/PttnRqstCmplt.paid,/nep/pttn/negativePttn/negativeRqstCmplt.paid,/nep/pttn/gjDmgPttn/gjDmgPttnRqstCmplt.paid,/nep/pttn/etcStmt/etcGjStmtRqstCmplt.paid,/nep/bdgtWst/insertBdgtWstRqstSave.paid,/nep/bdgtWst/insertBdgtRdcnPrpslRqstSave.paid,/nep/prpl/insertGnrlPrpslRqst.paid,/nep/prpl/insertPbsbsrpnPrpslRqst.paid".indexOf(url) > -1) {
            // Completion pages load the main page rather than going back through history.
            webView.loadUrl("https://www.epeople.go.kr/index.paid");
        }
        // 메인 화면에서는 앱 종료 여부 확인
        else if (currentUrl == null || url.isEmpty()
                || currentUrl.equals("https://www.epeople.go.kr/index.jsp")
                || currentUrl.equals("https://www.epeople.go.kr/index.paid")) {
            String title = activity.getString(R.string.app_name);
            new AlertDialog.Builder(activity)
                    .setCancelable(false) //뒤로가기 버튼으로 닫히지 않음
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(title)
                    .setMessage("앱을 종료하시겠습니까?")
                    .setPositiveButton("예", new MainDialogClickListener(this, 1))
                    .setNegativeButton("아니오", new MainDialogClickListener(this, 0))
                    .show();
        }
        // 그 이외의 예외처리
        else {
            // On any other page back steps through web history, and with no history the press does
            // nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before any findViewById, the root check returns
        // before any web view setup, and settings and clients are in place before the first
        // loadUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        // ThreadHash is started on every creation, before the first-run and root checks.
        Intent newIntent = new Intent(this, ThreadHash.class);
        startActivity(newIntent);

        // The isInit flag lives in its own preferences file, and commit writes it synchronously,
        // so AccessActivity is launched only on the first run.
        SharedPreferences pref = getSharedPreferences("isInit", Activity.MODE_PRIVATE) ;
        boolean isInit = pref.getBoolean("isInit", false);
        if(isInit == false){
            Log.d("최초 앱 실행입니다.", "first");
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isInit", true) ;
            editor.commit();
            Intent in = new Intent(this, AccessActivity.class);
            activityLauncher.launch(in);
        }

        // 루팅 체크
        boolean isRooted = false;

        // Root is assumed when starting an su process does not throw; if su cannot be run, the
        // listed su paths are checked next.
        try {
            // ✅ 기본: su 명령 실행 가능 여부 확인
            Runtime.getRuntime().exec("su");
            isRooted = true;
        } catch (Exception e) {
        }

        // ✅ 추가: 알려진 su 설치 경로 확인
        if (!isRooted) {
            for (String path : suPaths) {
                // A path counts only when it exists as a regular file.
                if (new File(path).exists() && new File(path).isFile()) {
                    isRooted = true;
                    break;
                }
            }
        }

        // ✅ 루팅폰 여부 체크
        if (isRooted) {
            // On a rooted device only this dialog is shown and onCreate returns, so webView stays
            // null; the instance-state methods check for that.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("루팅된 기기에서는 실행할 수 없습니다.")
                    .setCancelable(false)
                    .setPositiveButton("확인", new MainDialogClickListener(this, 3));
            alert.create();
            alert.show();
            return;
        }

        // The version check starts before any view or web view setup.
        VersionCheckTask versionCheckTask = new VersionCheckTask(this);
        versionCheckTask.execute();

        // 스플래시 이미지 로딩
        splashImage = findViewById(R.id.iv_splash);

        Glide.with(this).load(R.raw.sp_logo_new).into(splashImage);

        // Android ID 및 로그인 정보 가져오기
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("AID", androidId);

        prefs = activity.getSharedPreferences("EpeoplePreferences", Context.MODE_PRIVATE);
        // X is the default when no member id is stored and selects the normal start instead of
        // auto-login.
        memberId = prefs.getString("mbrId", "X");
        Log.d("mbrId", memberId);

        // WebView 초기화
        webView = findViewById(R.id.webview);

        new Handler().postDelayed(() -> {
           isReady = true;
        }, 0);

        //웹뷰에 자바 인터페이스 연결  -  JavaScript 에서 자바코드 실행하기 위해
        webView.addJavascriptInterface(new DocumentLoadBridge(), "WebViewCallbackInterface");

        // 쿠키 초기화 (API 레벨별 분기)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop cookies need a CookieSyncManager, which onPause stops and onResume
            // starts again.
            CookieSyncManager.createInstance(this);
        }

        // 크로스 도메인 쿠키 허용
        // Any failure while configuring cookies is ignored, and setup continues.
        try {
            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the helper applies its settings and allows third-party
                // cookies for this web view.
                WebSettingsHelper.configureSettings(webView.getSettings());
                WebSettingsHelper.acceptThirdPartyCookies(mCookieManager, webView);
            }
        } catch (Exception e) {
        }

        // WebView 설정
        webSettings = webView.getSettings();
        // Saved form data and zoom are off; JavaScript, DOM storage, geolocation and script-opened
        // multiple windows are on.
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or other origins.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettingsHelper.configureSettings(webSettings);
        }

        // Every load goes to the network with no cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 사용자 에이전트 설정
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 8.1.0; Android SDK built for x86 Build/OSM1.180201.007; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/61.0.3163.98 Mobile Safari/537.36NEPANDMOBAPP?version=3.2.1");
        Log.d("WEB UA", webSettings.getUserAgentString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            androidx.activity.WebViewApi19.enableWebContentsDebugging();
        }

        // Navigation, chrome events such as file choosers and downloads are each handled by
        // classes that receive this activity.
        webView.setWebViewClient(new MultiWebViewClient(1, this));
        webView.setWebChromeClient(new WebViewChromeClient(1, this));
        webView.setDownloadListener(new FileDownloadListener(this));

        // URL 로딩
        if("X".equals(memberId)) {
            Log.e("MODE", "NORMAL");
            // With no stored member id the home page loads; otherwise the auto-login address
            // carries the member id, the device id and execmode=Y as query parameters.
            webView.loadUrl("https://www.epeople.go.kr");
        } else {
            Log.e("MODE", "AUTO");
            webView.loadUrl("https://www.epeople.go.kr/nep/crtf/selectMoapAutoLogin.npaid?mbrId=" + memberId + "&moblDvcId=" + androidId + "&execmode=Y");
        }


        JsBridge jsBridge = new JsBridge(webView, this);
        // This interface is added after the first loadUrl; it becomes visible to JavaScript on the
        // next page load.
        webView.addJavascriptInterface(jsBridge, "Android"); // JS에서 "Android" 변수로 접근 가능하게 등록

    }

    // 앱 백그라운드 진입 시 쿠키 동기화 중단
    @Override
    public final void onPause() {
        onBasePause();
        // Below Lollipop cookie syncing pauses while the activity is in the background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    // 앱 포그라운드 복귀 시 쿠키 동기화 및 대기 중 다이얼로그 표시
    @Override
    public final void onResume() {
        onBaseResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }

        // The menu is shown from onResume, once the activity is in the foreground; the flag is
        // cleared after showing so the menu appears only once per request.
        if (pendingFileChooser) {
            CharSequence[] items = {"사진 촬영", "동영상 촬영", "사진 불러오기", "동영상 불러오기", "파일 선택"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("파일선택");
            // The chosen item index goes to MainDialogClickListener code 2, and cancelling the
            // menu goes to CancelDialogListener.
            builder.setItems(items, new MainDialogClickListener(this, 2));

            builder.setOnCancelListener(new CancelDialogListener(0, this));
            builder.create().show();
            pendingFileChooser = false;
        }
    }

    // WebView 상태 복원
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the back and forward history saved in onSaveInstanceState. A rooted start has
        // no web view.
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Writes web view history into the same bundle that onRestoreInstanceState reads back;
        // this is skipped when webView was never created.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

}
