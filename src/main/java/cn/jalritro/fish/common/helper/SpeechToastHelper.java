package cn.jalritro.fish.common.helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class SpeechToastHelper {

	Context context;
	/**
	 * Static, so the engine is shared across instances and created only once; closeSpeech clears
	 * it, so the next instance creates a new one.
	 */
	static TextToSpeech mSpeech;

	public SpeechToastHelper(Context context, Locale locale) {
		this.context = context;
		if(mSpeech==null){
			mSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {

					if (status == TextToSpeech.SUCCESS) {

						// Set preferred language to the given locale.
						// Note that a language may not be available, and the
						// result will indicate this.
						int result = mSpeech.setLanguage(locale);
						if (result == TextToSpeech.LANG_MISSING_DATA
								|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
							// Language data is missing or the language is not
							// supported.
							Log.i("myLog", "not use");
						} else {
							Log.i("myLog", "TTS暂时不支持这种语言朗读");
						}
					}
				}
			});
		}


	}

	@SuppressWarnings("deprecation")
	public void speechText(String text, boolean whichWay) {

		if (whichWay) {
			Log.i("myLog", "进入speech");	
			// Flushes any queued speech so only the newest message is spoken.
			mSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}

	}

	public void closeSpeech() {
		if (mSpeech != null) {
			mSpeech.stop();
			mSpeech.shutdown();
			mSpeech = null;
		}
	}

}
