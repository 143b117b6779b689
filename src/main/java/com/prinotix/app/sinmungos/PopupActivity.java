/*
 * Shows a popup for speech input whose title depends on the "sctn" string the caller passes in the
 * intent. On API 23 and up it asks for the internet and record-audio permissions. It builds a
 * Korean speech recognition intent and gives the start and OK buttons to PopupClickListener with
 * codes 0 and 1. The popup ignores outside touches and the back button, so it ends only through
 * mOnOkClick, which returns the typed text with code 410, or mOnClose, which returns a close
 * marker with RESULT_OK.
 */
package com.prinotix.app.sinmungos;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.web.PopupClickListener;
import app.web.SpeechRecognitionListener;

import compat.PermissionCompat;

public class PopupActivity extends Activity {

    public EditText resultView;
    public Button startButton;
    public SpeechRecognizer speechRecognizer;
    public final SpeechRecognitionListener eventHandler = new SpeechRecognitionListener(this);
    Handler handler = new Handler();
    public Intent recognizerIntent;

    public TextView titleView;
    public String sttText;
    public String sctn;

    public static final int NO_RESULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_activity);

        // 호출받은 정보 받기
        sctn = getIntent().getStringExtra("sctn");
        // The caller must put the "sctn" extra; without it sctn is null and this call throws,
        // ending onCreate.
        String defaultTxt = sctn.toString();

        // 호출받은 정보로 텍스트 입력
        titleView = findViewById(R.id.sttPopupTitle);
        String title = (String)titleView.getText();
        Log.d("sctn", sctn);
        // Only the two exact keys get a specific title; any other value, such as "pttn_addr",
        // falls back to the generic one.
        if("pttn_title".equals(defaultTxt)){
            titleView.setText("민원제목 음성 입력");
        }else if("pttn_cntn".equals(defaultTxt)){
            titleView.setText("민원내용 음성 입력");
        }else{
            titleView.setText("음성 입력");
        }



        // 필요한권한 안드로이드 6.0이상 런타임시 체크함
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            PermissionCompat.requestPermissions(1, this,new String[]{
                        android.Manifest.permission.INTERNET
                        , android.Manifest.permission.RECORD_AUDIO
            });
        }

        // 레이아웃 뷰들 객체 얻기
        resultView = findViewById(R.id.sttResult);
        startButton = findViewById(R.id.sttStart);

        // 음성인식 인텐트 설정
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra( RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        recognizerIntent.putExtra( RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");

        // READY 버튼 누름
        startButton.setOnClickListener(new PopupClickListener(this, 0));

        // The startButton field is reused here for the OK button, so after onCreate it points at
        // mOnOk, not sttStart.
        startButton = findViewById(R.id.mOnOk);
        startButton.setOnClickListener(new PopupClickListener(this, 1));

    }

    // 화면 밖 클릭시 창 안닫히게 하기
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        //바깥레이어 클릭시 안닫히게
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
            return false;
        }
        return true;
    }

    // 백버튼으로도 안꺼지게..
    @Override
    public final void onBackPressed() {
        //안드로이드 백버튼 막기 숫자패드 버튼등등
        return;
    }

    // 확인 버튼시
    public void mOnOkClick(View v){
        // Whatever is in the result box is returned, even an empty string, and the sctn received
        // at start is sent back with it.
        sttText = resultView.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("sttText", sttText);
        intent.putExtra("sctn", sctn);
        // Code 410 differs from RESULT_OK (-1), which mOnClose uses, so onActivityResult can tell
        // a confirmed text from a plain close.
        setResult(410 , intent);
        finish();
    }

    // 닫기 버튼시
    public void mOnClose(View v){
        //버튼 클릭이벤트
        Intent intent = new Intent();
        intent.putExtra("result", "Close Popup");
        setResult(RESULT_OK, intent);
        finish();
    }

}
