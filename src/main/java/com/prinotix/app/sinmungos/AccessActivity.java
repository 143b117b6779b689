package com.prinotix.app.sinmungos;

import android.app.Activity;
import android.os.Bundle;

/**
 * First-run intro: tells the user which access permissions the app uses, then returns so that
 * MainActivity can ask for them.
 */
public class AccessActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        findViewById(R.id.btn_access_ok).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
