/*
 * Drives a speech helper against Robolectric's TextToSpeech shadow: the engine must take the
 * helper's locale once initialisation succeeds, and a helper built after another was closed must
 * still speak.
 */
package cn.jalritro.fish.common.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Spoken messages: in the helper's locale, and again from a new helper after one was closed. */
@RunWith(RobolectricTestRunner.class)
public class SpeechToastHelperTest {

    @Test
    public void speaksInTheGivenLocaleAndAgainAfterClose() {
        Context context = RuntimeEnvironment.getApplication();
        SpeechToastHelper helper = new SpeechToastHelper(context, Locale.GERMANY);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not report init by itself, so the test calls the listener with
        // SUCCESS before reading the language.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.GERMANY, engine.getCurrentLanguage());

        helper.closeSpeech();
        // The last TextToSpeech instance is now this second helper's engine, so the spoken text
        // read below is its own.
        new SpeechToastHelper(context, Locale.GERMANY).speechText("fish", true);
        assertEquals("fish", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
