/*
 * Plays a looping ringtone through one MediaPlayer that exists from play until stop. play builds
 * the player under a lock shared by all instances and picks the given URI or the system default
 * ringtone. It then prepares the player asynchronously, and the prepared callback starts the
 * sound. stop halts and releases the player and clears the field, so a later play builds a fresh
 * one.
 */
package app.alert;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.IOException;

class MediaRingtonePlayer {
    private final Context context;
    private static final Boolean playerLock = Boolean.TRUE;
    private MediaPlayer mediaPlayer;

    MediaRingtonePlayer(Context context) {
        this.context = context;
    }

    /**
     * Runs from the prepared callback set in play; a start failure is only logged, and the player
     * stays held until stop.
     */
    private void startPlayback(MediaPlayer argMediaPlayer) {
        try {
            mediaPlayer.start();
        } catch (Throwable th) {
            UniPhoneLog.e("Audio/RingtonePlayer", th.getMessage());
        }
    }

    /**
     * True from play until stop or a setup failure, including while preparation is still pending.
     */
    boolean isPlayerActive() {
        return mediaPlayer != null;
    }

    public void play(Uri uri, boolean muteRing) {
        UniPhoneLog.d("Audio/RingtonePlayer", "Ringtone player ::Start()");

        // A second play while a player exists does nothing, so the first sound keeps going.
        if (this.mediaPlayer == null) {
            synchronized (playerLock) {
                this.mediaPlayer = new MediaPlayer();

                // With muteRing true the sound goes to the voice-call stream instead of the ring
                // stream.
                if (muteRing)
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                else
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

                try {
                    // An empty URI selects the system default ringtone; a null URI throws here and
                    // lands in the outer catch.
                    if (uri.compareTo(Uri.EMPTY) == 0) {
                        try {
                            this.mediaPlayer.setLooping(true);
                            this.mediaPlayer.setDataSource(this.context, Settings.System.DEFAULT_RINGTONE_URI);
                        } catch (IOException e) {
                            UniPhoneLog.e("Audio/RingtonePlayer", e.getMessage());
                        }
                    } else {
                        try {
                            this.mediaPlayer.setLooping(true);
                            this.mediaPlayer.setDataSource(this.context, uri);
                        } catch (IOException e) {
                            // Falls back to the default ringtone when the given URI cannot be
                            // opened; an IOException from this call reaches the outer catch.
                            this.mediaPlayer.setDataSource(this.context, Settings.System.DEFAULT_RINGTONE_URI);
                        }
                    }
                    this.mediaPlayer.setOnPreparedListener(arg0 -> startPlayback(arg0));
                    this.mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    // Any setup failure frees the player and clears the field, so isPlayerActive
                    // turns false and play can try again.
                    UniPhoneLog.e("Audio/RingtonePlayer", e.getMessage());
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            }
        }
    }

    public void stop() {
        UniPhoneLog.d("Audio/RingtonePlayer", "Ringtone player ::Stop()");
        if (this.mediaPlayer != null) {
            synchronized (playerLock) {
                try {
                    this.mediaPlayer.stop();
                } catch (IllegalStateException e) {//if for some reason mediaPlayer is in unexpected state
                    UniPhoneLog.w("Audio/RingtonePlayer", "Ringtone player ::Stop() " + e.getMessage());
                }

                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        }
    }
}
