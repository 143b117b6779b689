/*
 * Mirrors speech recognition state on the popup. The start button shows the listening label and
 * style once the recognizer is ready, returns to its start label and style on end of speech or
 * error, and each final result appends its top candidate to the result text. The remaining
 * callbacks do nothing.
 */
package app.web;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.prinotix.app.sinmungos.PopupActivity;
import com.prinotix.app.sinmungos.R;

import java.util.ArrayList;

public final class SpeechRecognitionListener implements RecognitionListener
{
    public final PopupActivity popup;

    public SpeechRecognitionListener(PopupActivity popup) {
        this.popup = popup;
    }

	@Override
	public void onBeginningOfSpeech() {
		
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		
	}

	@Override
	public void onEndOfSpeech() {
		// Looks the button up again each time and stores it in popup.titleView, so the popup's
		// reference always points at the current view.
		popup.titleView = popup.findViewById(R.id.sttStart);
		popup.titleView.setText("시작");
		popup.findViewById(R.id.sttStart).setBackgroundResource(R.drawable.btn_radius);
	}

	@Override
	public void onError(int error) {
		popup.titleView = popup.findViewById(R.id.sttStart);
		popup.titleView.setText("시작");
		popup.findViewById(R.id.sttStart).setBackgroundResource(R.drawable.btn_radius);
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		popup.titleView = popup.findViewById(R.id.sttStart);
		popup.titleView.setText("인식 중");
		popup.findViewById(R.id.sttStart).setBackgroundResource(R.drawable.btn_stt_ing);
	}

	@Override
	public void onResults(Bundle results) {
        // Candidates are ordered best first, so index 0 is the top guess; the trailing space
        // separates utterances, e.g. "hello " then "hello world ".
        ArrayList<String> result = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        
        if (result.size() > 0) {
        	popup.resultView.setText(popup.resultView.getText()+result.get(0)+" ");
        }        
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		
	}
}
