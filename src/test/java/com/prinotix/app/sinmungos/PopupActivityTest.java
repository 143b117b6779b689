/*
 * Robolectric tests of PopupActivity, the voice input popup. The sctn extra picks its title. The
 * start button launches a Korean speech recognizer, and the button label follows the recognizer's
 * ready and end callbacks. Recognised text is accumulated; OK returns it with code 410, and close
 * returns RESULT_OK without text and finishes. Recognizer events come from the shadow of the
 * latest recognizer, so they must follow the start click that creates it.
 */
package com.prinotix.app.sinmungos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    /**
     * Builds the popup through its full lifecycle, with the section name as its only extra.
     */
    private static PopupActivity open(String sctn) {
        Intent intent = new Intent().putExtra("sctn", sctn);
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    @Test
    public void recognisedTextReturnsWithItsSection() {
        PopupActivity popup = open("pttn_title");
        // The pttn_title section gets its own title. Any other section, as in closeReturnsNoText,
        // gets the generic voice input title.
        assertEquals("민원제목 음성 입력", ((TextView) popup.findViewById(R.id.sttPopupTitle)).getText().toString());
        popup.findViewById(R.id.sttStart).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer intent must ask for the ko-KR language.
        assertEquals("ko-KR", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        // The ready callback switches the button to the recognising label, and the end of speech
        // restores the start label.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Button start = popup.findViewById(R.id.sttStart);
        assertEquals("인식 중", start.getText().toString());
        Bundle results = new Bundle();
        // Each results callback keeps only the first candidate, followed by a space. Two callbacks
        // with the same list therefore give that word twice, each with a trailing space; x is
        // dropped.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("민원", "x")));
        recognizer.triggerOnResults(results);
        recognizer.triggerOnResults(results);
        recognizer.triggerOnEndOfSpeech();
        assertEquals("시작", start.getText().toString());

        // OK returns result code 410, with the accumulated text and the same section that opened
        // the popup.
        popup.findViewById(R.id.mOnOk).performClick();
        assertEquals(410, shadowOf(popup).getResultCode());
        assertEquals("민원 민원 ", shadowOf(popup).getResultIntent().getStringExtra("sttText"));
        assertEquals("pttn_title", shadowOf(popup).getResultIntent().getStringExtra("sctn"));
    }

    @Test
    public void closeReturnsNoText() {
        PopupActivity popup = open("other");
        assertEquals("음성 입력", ((TextView) popup.findViewById(R.id.sttPopupTitle)).getText().toString());
        // Closing returns RESULT_OK with no sttText extra and finishes the activity.
        popup.mOnClose(null);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertNull(shadowOf(popup).getResultIntent().getStringExtra("sttText"));
        assertTrue(popup.isFinishing());
    }
}
