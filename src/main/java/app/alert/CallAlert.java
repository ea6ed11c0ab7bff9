/*
 * Rings for an incoming call by combining a MediaRingtonePlayer, a VibrationController and the
 * ring stream volume. startAlert chooses a path from the call's ring-tone string: a
 * "<AUTO-ANSWER>" prefix vibrates, raises the ring volume to its maximum and plays, while other
 * calls follow the given profile. A custom ringtone is downloaded asynchronously into the cache
 * directory and played from there, with the default ringtone as the fallback. stopAlert undoes
 * what startAlert began, and ringtoneCall ties each download to the alert that started it.
 */
package app.alert;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

import app.codec.AudioRouteController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CallAlert {

    private final AudioRouteController profile;
    private final Context context;
    /**
     * -1 means nothing to restore; only the auto-answer path sets it, and stopAlert resets it
     * after restoring.
     */
    private int previousVolume = -1;
    private final MediaRingtonePlayer ringtonePlayer;
    private File ringtoneFile;
    private final VibrationController vibrationController;
    /**
     * Set only for profile-driven alerts; pauseRingtone and resumeRingtone do nothing while it is
     * false, so auto-answer alerts are never paused or resumed.
     */
    private boolean ringing = false;
    /**
     * OkHttp runs the callbacks on its own thread while the caller writes this field, hence
     * volatile; a callback whose call no longer matches it skips playback.
     */
    private volatile Call ringtoneCall;

    public CallAlert(Context context, AudioRouteController audioRouteController) {
        this.context = context;
        this.profile = audioRouteController;
        this.ringtonePlayer = new MediaRingtonePlayer(context);
        this.vibrationController = new VibrationController(context);
    }

    private boolean isRingMuted() {
        //ring is muted
        return (profile.getStreamVolume(AudioManager.STREAM_RING) == 0);
    }

    private void playCustomRingtone(boolean muteRing, String customRingtone) {
        UniPhoneLog.i("Audio/CallAlert", "Custom ringtone provided");
        try {
            // Takes the text between the first '<' and the first '>', so "<some-uri>" yields
            // "some-uri"; without a '>' substring throws and the outer catch plays the default
            // ringtone.
            String fileUri = customRingtone.substring(customRingtone.indexOf("<") + 1, customRingtone.indexOf(">"));
            UniPhoneLog.d("Audio/CallAlert", "URI ringtone: " + fileUri);

            // These timeouts bound how long the alert stays silent before a failed download falls
            // back to the default ringtone.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(2000L, TimeUnit.MILLISECONDS)
                    .readTimeout(3000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(3000L, TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(fileUri)
                    .get()
                    .build();

            ringtoneCall = client.newCall(request);
            ringtoneCall.enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    UniPhoneLog.e("Audio/CallAlert", "On HTTP RESPONSE with response code:" + response.code());
                    // Only 200 and 201 count as success; any other status plays the default
                    // ringtone.
                    if (response.code() == 200 || response.code() == 201) {
                        InputStream input = null;
                        try {
                            ResponseBody body = response.body();
                            if (null != body) {
                                input = body.byteStream();
                                byte[] buffer = new byte[8192];

                                ringtoneFile = new File(context.getCacheDir(), "customRingtone.wav");
                                OutputStream output = new FileOutputStream(ringtoneFile);
                                int count;

                                while ((count = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, count);
                                }

                                output.flush();
                                output.close();

                                Uri uri = Uri.fromFile(ringtoneFile);
                                // A stale download still writes the file, but only the call still
                                // held in ringtoneCall plays it; after stopAlert the field is
                                // null.
                                if (call == ringtoneCall) {
                                    ringtonePlayer.play(uri, muteRing);
                                }
                            } else {
                                // In this branch, and after a caught exception below, no ringtone
                                // starts; only a non-success status or onFailure falls back to the
                                // default.
                                UniPhoneLog.e("Audio/CallAlert", "Failed to download custom ringtone due to missing response body");
                            }
                        } catch (Exception e) {
                            UniPhoneLog.e("Audio/CallAlert", "Failed to download custom ringtone");
                            UniPhoneLog.e("Audio/CallAlert", e.getMessage());
                        } finally {
                            if (null != input) {
                                input.close();
                            }
                        }
                    } else {
                        UniPhoneLog.e("Audio/CallAlert", "Could not download file, using default ringtone");
                        if (call == ringtoneCall) {
                            playDefaultRingtone(muteRing);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                    UniPhoneLog.e("Audio/CallAlert", "Download of ringtone failed with error: " + e.getMessage());
                    if (call == ringtoneCall) {
                        playDefaultRingtone(muteRing);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when extraction or building the Request throws, for example on a malformed
            // URL.
            UniPhoneLog.e("Audio/CallAlert", "Something went wrong parsing the custom ringtone");
            UniPhoneLog.e("Audio/CallAlert", e.getMessage());
            playDefaultRingtone(muteRing);
        }
    }

    private void playDefaultRingtone(boolean muteRing) {
        String filename = Csettings.getCurrentRingtone(this.context);
        Uri uri = Uri.parse(RingtoneUris.buildRingtoneUri(this.context, filename));
        ringtonePlayer.play(uri, muteRing);
    }

    private void startVibration() {
        vibrationController.startVibrating();
    }

    public boolean isPlaying() {
        return ringtonePlayer.isPlayerActive() || vibrationController.isRunning();
    }

    /**
     * Acts only on a ringing, profile-driven alert with a muted ring stream, and then plays the
     * default ringtone even if a custom one was in use.
     */
    public void resumeRingtone() {
        if (ringing) {
            if (isRingMuted()) {
                playDefaultRingtone(true);
            }
        }
    }

    public void pauseRingtone() {
        if (ringing) {
            if (isRingMuted()) {
                ringtonePlayer.stop();
            }
        }
    }

    /**
     * The int parameter profile shadows the AudioRouteController field, so the switch reads the
     * parameter and this.profile reaches the controller.
     */
    public void startAlert(final int profile, final CcallId callId, final CcallInfo callInfo) {
        if ((callInfo != null) && !callInfo.getRingTone().isEmpty() && callInfo.getRingTone().startsWith("<AUTO-ANSWER>")) {
            //vibrate
            startVibration();
            //set ring volume to max
            try {
                AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    this.previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    UniPhoneLog.e("Audio/CallAlert", "Volume on RING channel:" + previousVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                }
            } catch (Exception e) {
                UniPhoneLog.e("Audio/CallAlert", e.getMessage());
                UniPhoneLog.e("Audio/CallAlert", "Failed to adjust ring tone volume. No permission?");
            }

            // 13 is the length of "<AUTO-ANSWER>", so "<AUTO-ANSWER> <uri>" leaves "<uri>" for
            // playCustomRingtone to unwrap; nothing after the prefix plays the default ringtone.
            String customRingtone = callInfo.getRingTone().substring(13).trim();
            if (!customRingtone.isEmpty()) {
                playCustomRingtone(isRingMuted(), customRingtone);
            } else {
                playDefaultRingtone(isRingMuted());
            }
        } else {
            // Set before the switch, so profile 0 or an unknown value still counts as ringing for
            // pause and resume; values other than 0, 1 and 2 start nothing.
            this.ringing = true;
            switch (profile) {
                case 0:
                    UniPhoneLog.d("Audio/CallAlert", "Audio profile is silent");
                    break;
                case 1:
                    UniPhoneLog.d("Audio/CallAlert", "Audio profile is Vibrate only");
                    startVibration();
                    break;
                case 2:
                    UniPhoneLog.d("Audio/CallAlert", "Audio profile is Normal");
                    if (this.profile.shouldVibrate()) {
                        UniPhoneLog.d("Audio/CallAlert", "Vibrate when ringing activated");
                        startVibration();
                    }
                    if ((callInfo != null) && !callInfo.getRingTone().isEmpty()) {
                        // The whole ring-tone string is passed here, so it must carry the "<...>"
                        // wrapper.
                        playCustomRingtone(isRingMuted(), callInfo.getRingTone());
                    } else {
                        playDefaultRingtone(isRingMuted());
                    }
                    break;
            }
        }
    }

    public void stopAlert() {
        this.ringing = false;
        // Cleared before stopping the player so a download finishing afterwards cannot start
        // playback again.
        this.ringtoneCall = null;
        ringtonePlayer.stop();
        // The finally block resets the sentinel even if restoring throws, so the saved volume is
        // restored at most once.
        if (this.previousVolume != -1) {
            try {
                AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    UniPhoneLog.e("Audio/CallAlert", "Restore volume on RING channel:" + previousVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, this.previousVolume, 0);
                }
            } catch (Exception e) {
                UniPhoneLog.e("Audio/CallAlert", e.getMessage());
                UniPhoneLog.e("Audio/CallAlert", "Failed to adjust ring tone volume. No permission?");
            } finally {
                this.previousVolume = -1;
            }
        }
        vibrationController.stopVibrating();
    }
}
