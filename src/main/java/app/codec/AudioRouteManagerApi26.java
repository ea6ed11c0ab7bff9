/*
 * Specialises the route manager for API 26 and later, taking and abandoning audio focus through a
 * single AudioFocusRequest. The request is built in the constructor with speech content,
 * voice-communication usage, transient gain and the inherited focus listener. The ringing,
 * stop-ringing and call-state handlers are overridden to use this request instead of the
 * stream-based calls, sharing focusGranted, focusRequested, ringState and callState with the base
 * class. Unlike the base handler, an active call here only stops the alert and applies the VoIP
 * volume, without requesting focus or starting audio.
 */
package app.codec;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import app.audio.AudioDeviceWrapper;
import bluetooth.BluetoothAdapterWrapper;
import app.permission.XiaomiPermissionManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

class AudioRouteManagerApi26 extends AudioRouteManager {

    static private final String TAG = "AudioManager_API26";
    /**
     * Built once and reused, so abandoning is passed the same request that was used to gain focus.
     */
    final private AudioFocusRequest focusRequest;

    @TargetApi(Build.VERSION_CODES.O)
    AudioRouteManagerApi26(Context context, AudioDeviceWrapper audioDevice, BluetoothAdapterWrapper bluetoothAdapter) {
        super(context, audioDevice, bluetoothAdapter);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .build();
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .setAudioAttributes(audioAttributes)
                .build();
    }


    /**
     * Requests focus unless it is already granted; focusRequested is set even on failure, so a
     * later release still runs.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void requestFocusApi26(AudioDeviceWrapper audioDevice) {
        if (!focusGranted) {
            int audioFocusRequestResult = audioDevice.requestAudioFocusRequest(focusRequest);

            if(audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = true;
            } else {
                UniPhoneLog.w(TAG, "Failed to take Audio focus");
            }
            focusRequested = true;
        }
    }

    /**
     * Private, so it does not override the base method; the handlers in this class call this
     * version.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void releaseAudioFocus(AudioDeviceWrapper audioDevice) {
        if(focusRequested) {
            int audioFocusRequestResult = audioDevice.abandonAudioFocusRequest(focusRequest);
            if(audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = false;
            } else {
                UniPhoneLog.w(TAG, "Failed to release Audio focus");
            }
            focusRequested = false;
        }
    }

    @Override
    public void onRingingCall(CcallId callId, CcallInfo callInfo){
        if (isRingerAllowed() && ringState != RINGING_FINISHED) {
            int callMode;
            ringState = RINGING_PLAYING;
            if (audioDevice != null) {
                UniPhoneLog.d(TAG, "Taking Ringing Audio Focus");
                requestFocusApi26(audioDevice);
                startAudio(audioDevice);
            }
            switch (getAudioRoute()) {
                case AUDIO_ROUTE_BLUETOOTH:
                    // Without an active SCO channel the switch exits and the ring waits for the
                    // SCO-connected callback; with one, it falls through and a Bluetooth route
                    // rings in normal mode.
                    if(!isBluetoothHeadsetConnected()){
                        //Rely on the bluetooth Headset Connected event instead
                        break;
                    }
                default:
                    if (getAudioRoute() == -1 || getAudioRoute() == AUDIO_ROUTE_DEFAULT || getAudioRoute() == AUDIO_ROUTE_SPEAKER) {
                        callMode = getCallMode();
                    } else {
                        callMode = AudioManager.RINGER_MODE_NORMAL;
                    }
                    callAudioController.startAlert(callMode, callId, callInfo);
                    break;
            }
        } else  if (XiaomiPermissionManager.shouldVibrateInSilentMode(context)){
            callAudioController.startAlert(AudioManager.RINGER_MODE_VIBRATE, callId, callInfo);
        }
    }

    @Override
    public void stopRingingFocus(boolean inCall){
        callAudioController.stopAlert();
        // When inCall is true, focus and the audio session are kept, as for an answered call.
        if(audioDevice != null && !inCall) {
            UniPhoneLog.d(TAG, "Stopping Ringing Audio Focus");
            endAudio(audioDevice);
            releaseAudioFocus(audioDevice);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCallStateChanged(int state, CcallId callId, CcallInfo callInfo) {
        UniPhoneLog.d(TAG, "CallStateChange from: " + callState +" to: " + state);
        if(audioDevice != null) {
            try {
                //as the first thing when in call enable BT headset
                if (callState == CALL_STATE_IDLE) {
                    if (isBluetoothHeadsetAvailable()) {
                        setAudioRoute(audioDevice, AUDIO_ROUTE_BLUETOOTH);
                    } else {
                        connectBluetoothHeadset(audioDevice);
                    }
                }
            }catch (SecurityException e){
                //Do not fail because we can't start the BT headset.
            }

            callState =  state;//update the program call state

            switch (callState) {
                case CALL_STATE_IDLE:
                    if (callAudioController.isPlaying()) {
                        stopRingingFocus(false);
                    }
                    ringState = RINGING_STOPPED;
                    // Focus is abandoned before the audio session ends, the reverse of the base
                    // order; both calls do nothing if stopRingingFocus already cleared their
                    // flags.
                    releaseAudioFocus(audioDevice);
                    endAudio(audioDevice);
                    disableVoipSpeakerRoute(audioDevice);
                    break;
                case CALL_STATE_WAITING:
                    ringState = RINGING_FINISHED;
                    enableVoipSpeakerRoute(audioDevice);
                    requestFocusApi26(audioDevice);
                    if (focusGranted) {
                        startAudio(audioDevice);
                    }
                    break;
                case CALL_STATE_ACTIVE:
                    // Marked finished before the alert check, so no later ring starts until the
                    // call returns to idle.
                    ringState = RINGING_FINISHED;
                    if (callAudioController.isPlaying()) {
                        stopRingingFocus(true);
                    }
                    enableVoipSpeakerRoute(audioDevice);
                break;

                case CALL_STATE_RINGING:
                    onRingingCall(callId, callInfo);
                    break;
                default:
                    //Ignore
            }
        }
    }
}
