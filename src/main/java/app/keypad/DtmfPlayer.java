package app.keypad;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Plays the local touch tone of a typed key on the DTMF stream. Nothing is played while the
 * ringer is silent or on vibrate.
 */
public class DtmfPlayer {
    /**
     * Each key press plays a 150 ms tone.
     */
    private static final int TONE_LENGTH_MS = 150;
    /**
     * ToneGenerator volume on its 0 to 100 scale.
     */
    private static final int TONE_VOLUME = 80;

    private final AudioManager audioManager;
    /**
     * Created on the first tone and reused; set back to null after a failure so the next key tries
     * again.
     */
    private ToneGenerator toneGenerator = null;

    public DtmfPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void playTone(String key) {
        if (key == null || key.length() == 0)
            return;
        // Only the first character counts: "12" plays the tone for '1'.
        int tone = toneForKey(key.charAt(0));
        if (tone < 0)
            return;
        // Without an AudioManager the ringer check is skipped and the tone still plays.
        if (audioManager != null) {
            int mode = audioManager.getRingerMode();
            if (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE)
                return;
        }
        try {
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
            toneGenerator.startTone(tone, TONE_LENGTH_MS);
        } catch (RuntimeException e) {
            UniPhoneLog.e("DtmfPlayer", "Cannot play tone: " + e.getMessage());
            toneGenerator = null;
        }
    }

    private static int toneForKey(char c) {
        switch (c) {
            case '0': return ToneGenerator.TONE_DTMF_0;
            case '1': return ToneGenerator.TONE_DTMF_1;
            case '2': return ToneGenerator.TONE_DTMF_2;
            case '3': return ToneGenerator.TONE_DTMF_3;
            case '4': return ToneGenerator.TONE_DTMF_4;
            case '5': return ToneGenerator.TONE_DTMF_5;
            case '6': return ToneGenerator.TONE_DTMF_6;
            case '7': return ToneGenerator.TONE_DTMF_7;
            case '8': return ToneGenerator.TONE_DTMF_8;
            case '9': return ToneGenerator.TONE_DTMF_9;
            case '*':
            // U+2217 is the star label KeypadAdapter shows, so it must play the same tone as '*'.
            case '\u2217': return ToneGenerator.TONE_DTMF_S;
            case '#': return ToneGenerator.TONE_DTMF_P;
            // Any other character, such as '+' or a letter, plays nothing.
            default: return -1;
        }
    }
}
