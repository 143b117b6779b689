/*
 * Handles the speech popup's buttons: mode 0 restarts speech recognition, and any other mode runs
 * the popup's OK action with a null view.
 */
package app.web;

import android.speech.SpeechRecognizer;
import android.view.View;

import com.prinotix.app.sinmungos.PopupActivity;

public final class PopupClickListener implements View.OnClickListener
{
    public final int mode;
    public final PopupActivity popup;

    public PopupClickListener(PopupActivity popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public void onClick(View view)
    {
        switch (mode) {
        	// start to talk
            case 0:
            	// A new recognizer is created on each press, so the previous one is destroyed
            	// first to release it before the field is overwritten.
            	if (popup.speechRecognizer != null) {
            		popup.speechRecognizer.destroy();
            	}
            	popup.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(popup);
            	// Recognition callbacks go to the popup's eventHandler; recognizerIntent must
            	// already be set on the popup before this button is pressed.
            	popup.speechRecognizer.setRecognitionListener(popup.eventHandler);
            	popup.speechRecognizer.startListening(popup.recognizerIntent);
            	break;
            default:
            	popup.mOnOkClick(null);
            	break;
        }
    }
}
