/*
 * Starts the platform speech recognizer for free-form speech, with request code 1024 and a prompt
 * from resources, and pulls the recognized phrases out of the result intent. If starting the
 * recognizer throws, a dialog is shown instead.
 */
package co.torvalor.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.galdador.android.lifeimage.R;

import java.util.ArrayList;

public class ActivityUtils {
	/**
	 * Returns null when the intent carries no results extra.
	 */
	public static ArrayList getSpeechResults(Intent data) {
		ArrayList<String> speech = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		return speech;
	}

	public static void startVoiceSearch(Activity activity) {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.voice_search));
			activity.startActivityForResult(intent, 1024);
		} catch (Exception e) {
			// No speech recognizer available
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.google_voice_search_message));
			builder.setTitle(activity.getString(R.string.google_voice_search_tite));
			// The ok-labelled text sits on the negative button, which runs VoiceSearchOkListener.
			// The cancel-labelled text sits on the positive button, which only dismisses the
			// dialog.
			builder.setNegativeButton(activity.getString(R.string.google_voice_search_ok), new VoiceSearchOkListener(activity));
			builder.setPositiveButton(activity.getString(R.string.google_voice_search_cancel), new VoiceCancelListener());

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

	}
}
