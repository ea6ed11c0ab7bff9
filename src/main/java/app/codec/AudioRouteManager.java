/*
 * Tracks and switches the call's audio output among handset, loudspeaker, wired headset and
 * Bluetooth headset, and drives ringing, audio focus and in-call volume and mode across the call
 * lifecycle. Call-state events reach onCallStateChanged, which fans out to onRingingCall, the
 * focus helpers, startAudio/endAudio and the saved-volume helpers. Every route change after
 * construction goes through setAudioRoute, which releases the old route, sets up the new one and
 * notifies the registered listeners. Adapter, headset-profile and SCO broadcasts arrive through
 * the callback methods and update headsetAvailable and scoState. The SCO channel is only requested
 * while routeChanging is set, between startAudio and endAudio; create picks the focus-request
 * subclass on API 26 and later.
 */
package app.codec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import app.alert.CallAlert;
import app.audio.AudioDeviceInfoWrapper;
import app.audio.AudioDeviceWrapper;
import app.audio.AudioStateListener;
import app.bluetooth.BluetoothCallback;
import app.bluetooth.BluetoothDeviceManager;
import app.bluetooth.BluetoothHeadsetManager;
import bluetooth.BluetoothAdapterWrapper;
import bluetooth.BluetoothDeviceInfo;
import app.platform.DeviceChecks;
import app.platform.InterceptDelay;
import app.permission.XiaomiPermissionManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Besides the route controller interface, receives Bluetooth callbacks and audio-state broadcasts;
 * the constructor hands itself to the profile cache and to the state receiver.
 */
public class AudioRouteManager implements AudioRouteController, BluetoothCallback, AudioStateListener{

    static protected final String TAG = "AudioManager";

    // AudioManager Audio Route states
    /**
     *  Default audio route
     */
    static final int AUDIO_ROUTE_DEFAULT = 0;
    /**
     *  Audio is being routed through speaker phone.
     */
    static final int AUDIO_ROUTE_SPEAKER = 1;
    /**
     *  Audio is being routed through Bluetooth.
     */
    static final int AUDIO_ROUTE_BLUETOOTH = 2;
    /**
     *  Audio is being routed through wired headset.
     */
    static final int AUDIO_ROUTE_WIRED_HEADSET = 3;

    // Call States
    /**
     *  Call State: There are no calls present.
     */
    static final int CALL_STATE_IDLE = 1;
    /**
     *  Call State: A new call arrived and is ringing or waiting.
     */
    static final int CALL_STATE_RINGING = 5;
    /**
     *  Call State: A new call is connected
     */
    static final int CALL_STATE_ACTIVE = 3;
    /**
     *  Call State: Another call is waiting
     */
    static final int CALL_STATE_WAITING = 2;

    //Local copy of the call state, used to detect transitions
    int callState = CALL_STATE_IDLE;

    /**
     *  Is Audio focus granted to the application so far.
     */
    boolean focusGranted = false;
    /**
     *  Is Audio focus requested.
     */
    boolean focusRequested = false;

    /**
     *  Ringing state flag
     */
    int ringState = RINGING_STOPPED;

    /**
     * Ring lifecycle values for ringState: STOPPED until a call rings, PLAYING while the alert
     * runs, FINISHED once a call is waiting or active. FINISHED keeps onRingingCall from ringing
     * again until the call state returns to idle, which resets it to STOPPED.
     */
    static final int RINGING_STOPPED = 0;
    static final int RINGING_PLAYING = 1;
    static final int RINGING_FINISHED = 2;

    /**
     * One of the AUDIO_ROUTE_ constants, or -1 when there is no audio device; after construction
     * only setAudioRoute writes it.
     */
    private int audioRoute = AUDIO_ROUTE_DEFAULT;
    /**
     * Route held before the last change, passed with the new one to onAudioRouteChanged; -1 until
     * the first change.
     */
    private int previousAudioRoute = -1;
    private boolean micMuted = false;
    /**
     * Set when the headset profile reports connected and cleared on a headset or adapter
     * disconnect; changes go through setHeadsetAvailable so listeners hear of each one once.
     */
    private boolean headsetAvailable = false;
    /**
     * True between startAudio and endAudio. Only while it is set does startBluetoothAudio open the
     * SCO channel and does a speaker selection actually turn the speakerphone on.
     */
    private boolean routeChanging = false;
    /**
     * SCO progress: LISTENING means no channel, CALLING means startBluetoothSco was issued, ACTIVE
     * means the connected broadcast has arrived.
     */
    private int scoState = SCO_STATE_LISTENING;
    /**
     * Mode and voice-call volume captured by enableVoipSpeakerRoute and written back by
     * restoreAudioState; null until a call first becomes active or waiting.
     */
    private SavedAudioState savedAudioState = null;
    /** List for listeners */
    private final List<AudioRouteListener> listeners = new CopyOnWriteArrayList<>();

    /**
     *  Bluetooth SCO channel states
     */
    static private final int SCO_STATE_LISTENING = 0;
    static private final int SCO_STATE_CALLING = 1;
    static private final int SCO_STATE_WAITING = 3;
    static private final int SCO_STATE_ACTIVE = 2;

    /**
     * Audio focus change listener
     *
     */
    final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            UniPhoneLog.d(TAG, "Audio focus changed!!!");
            // Focus gains are positive and losses negative, so any gain sets focusGranted and any
            // loss, transient or not, clears it.
            focusGranted = focusChange > 0;
        }
    };
    final AudioDeviceWrapper audioDevice;
    final Context context;
    final CallAlert callAudioController;
    /**
     * Not final because destroy clears it; the Bluetooth paths that check it for null then do
     * nothing.
     */
    private BluetoothAdapterWrapper bluetoothAdapter;
    private final BluetoothDeviceManager bluetoothDeviceManager;

    /**
     * Puts the device into a known state: speakerphone off and the audio-state receiver
     * registered. With an adapter and the BLUETOOTH permission it also turns SCO off, checks for a
     * headset at once if the adapter is on, and subscribes to profile changes; the else log is
     * also reached when only the permission is missing. Without an audio device nothing is
     * registered and the route stays at -1.
     */
    @SuppressLint("MissingPermission")
    AudioRouteManager(Context context, AudioDeviceWrapper audioDevice, BluetoothAdapterWrapper bluetoothAdapter){
        this.context = context;
        this.audioDevice = audioDevice;
        this.bluetoothAdapter = bluetoothAdapter;
        bluetoothDeviceManager = new BluetoothHeadsetManager(context, bluetoothAdapter);
        callAudioController = new CallAlert(context, this);
        if(audioDevice != null){
            audioDevice.setSpeakerphoneOn(false); // Should be off by default.
            audioDevice.getStateReceiver().register(context, this);
            if(this.bluetoothAdapter != null && androidx.core.content.ContextCompat.checkSelfPermission(context,
                    Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                audioDevice.setBluetoothScoOn(false); // Should be off by default.
                if (this.bluetoothAdapter.isEnabled()) {
                    connectBluetoothHeadset(audioDevice);
                }
                this.bluetoothAdapter.getProfileCache().addListener(context, this);
            }
            else{
                UniPhoneLog.d(TAG, "No Bluetooth Adapter found, Device does not support Bluetooth!");
            }

        } else {
            audioRoute = -1;  // No audio device: audio output is left to the standard API
        }

    }

    /**
     * Resumes the alert only while ringing is in progress, so a ring continues on the output just
     * switched to.
     */
    private void startRingtone(){
        if (ringState == RINGING_PLAYING) {
            callAudioController.resumeRingtone();
        }
    }

    /**
     * Closes the SCO channel if one was requested or open. The ring is paused first, and a request
     * that never reached ACTIVE (still CALLING) is reported to listeners through
     * onAudioRouteFailed. scoState is reset before the device calls, so even if they throw the
     * manager no longer treats the channel as open; such exceptions are swallowed, and the
     * route-changed notice is then skipped.
     */
    private void stopBluetoothAudio(AudioDeviceWrapper audioDevice){
        if (scoState != SCO_STATE_LISTENING) {
            stopRingtone();
            try{
                if(scoState == SCO_STATE_CALLING){
                    notifyAudioStarted();
                }
                scoState = SCO_STATE_LISTENING;
                audioDevice.setBluetoothScoOn(false);
                audioDevice.stopBluetoothSco();
                UniPhoneLog.d(TAG, "Stopped Audio channel to Bluetooth");
                notifyRouteChanged();
            }  catch (Exception e){
                // Errors while stopping the channel are ignored
            }
            UniPhoneLog.d(TAG, "Stopped AudioRoute to Bluetooth" );
        }
    }

    /**
     * Handles the headset going away, from either the profile or the adapter callback, and acts
     * only while a headset is known. Listeners hear of the availability change, a Bluetooth route
     * falls back to default (which closes SCO), and scoState is forced back to LISTENING whatever
     * the route was.
     */
    private void handleHeadsetDisconnected(AudioDeviceWrapper audioDevice){
        if (headsetAvailable) {
            setHeadsetAvailable(false);
            if(audioRoute == AUDIO_ROUTE_BLUETOOTH) {
                setAudioRoute(audioDevice, AUDIO_ROUTE_DEFAULT);
            }
            scoState = SCO_STATE_LISTENING;
        }
    }

    private void stopRingtone(){
        if (ringState == RINGING_PLAYING) {
            callAudioController.pauseRingtone();
        }
    }

    /**
     * Snapshots the current audio mode and voice-call stream volume into a new SavedAudioState.
     */
    private SavedAudioState buildAudioState(AudioDeviceWrapper audioDevice){
        UniPhoneLog.d(TAG, "getAudioState");
        SavedAudioState audioState = new SavedAudioState();
        audioState.setMode(audioDevice.getMode());
        audioState.setVolume(audioDevice.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        return audioState;
    }

    /**
     * Passes the new route and then the previous one to each listener.
     */
    private void notifyRouteChanged(){
        for(AudioRouteListener listener : listeners){
            listener.onAudioRouteChanged(audioRoute, previousAudioRoute);
        }
    }

    /**
     * Reports to each listener, through onAudioRouteFailed with the current route, that a
     * Bluetooth channel could not be started or used: a SCO start error, a missing adapter, a
     * SecurityException, or a CALLING channel being stopped.
     */
    private void notifyAudioStarted(){
        for(AudioRouteListener listener : listeners){
            listener.onAudioRouteFailed(audioRoute);
        }
    }

    private void notifyHeadsetStateChanged(){
        for(AudioRouteListener listener : listeners){
            listener.onHeadsetAvailabilityChanged();
        }
    }

    /**
     * Applies the saved mode first and then the voice-call volume with flags 0, so no volume panel
     * is shown.
     */
    private void setAudioState(AudioDeviceWrapper audioDevice, SavedAudioState audioState){
        UniPhoneLog.d(TAG, "setAudioState");
        audioDevice.setMode(audioState.getMode());
        UniPhoneLog.d(TAG, "Setting STREAM VOLUME TO: " + audioState.getVolume());
        audioDevice.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioState.getVolume(), 0);
    }

    /**
     * Notifies only on a real change, so repeated connect or disconnect events do not produce
     * duplicate availability callbacks.
     */
    private void setHeadsetAvailable(boolean available){
        if (headsetAvailable != available) {
            headsetAvailable = available;
            notifyHeadsetStateChanged();
        }
    }

    /**
     * Abandons focus only if a request was made. focusRequested is cleared even if abandoning
     * fails; focusGranted then stays set, and requestAudioFocus will skip its next request.
     */
    private void releaseAudioFocus(AudioDeviceWrapper audioDevice) {
        if(focusRequested) {
            int audioFocusRequestResult = audioDevice.abandonAudioFocus(focusChangeListener);
            if(audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = false;
            } else {
                UniPhoneLog.w(TAG, "Failed to release Audio focus");
            }
            focusRequested = false;
        }
    }

    /**
     * Requests transient focus for the given stream type unless focus is already granted.
     * focusRequested is set even on failure, so releaseAudioFocus will still try to abandon. For
     * example, a call that rang on STREAM_RING and then goes to WAITING keeps that focus, because
     * the voice-call request is skipped.
     */
    private void requestAudioFocus(AudioDeviceWrapper audioDevice, int continuationMode) {
        if (!focusGranted) {
            int audioFocusRequestResult = audioDevice.requestAudioFocus(focusChangeListener,
                    continuationMode,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if(audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = true;
            } else {
                UniPhoneLog.w(TAG, "Failed to take Audio focus");
            }
            focusRequested = true;
        }
    }

    /**
     * Opens or confirms the SCO channel, but only while routeChanging. From LISTENING, CALLING or
     * WAITING it issues startBluetoothSco and marks CALLING; the connected broadcast later sets
     * ACTIVE and calls back here, which turns SCO routing on, notifies listeners and resumes any
     * ring. If starting throws, the state is reset, listeners hear of the failure and the route
     * drops to default.
     */
    private void startBluetoothAudio(AudioDeviceWrapper audioDevice){
        if (routeChanging) {
            if (scoState == SCO_STATE_LISTENING || scoState == SCO_STATE_CALLING ||  scoState == SCO_STATE_WAITING) {
                try {
                    scoState = SCO_STATE_CALLING;
                    audioDevice.startBluetoothSco();
                    UniPhoneLog.d(TAG, "Started Audio channel to Bluetooth");
                }catch (Exception e) {
                    UniPhoneLog.e(TAG, "Failed to start Audio channel to Bluetooth" + e.getMessage());
                    scoState = SCO_STATE_LISTENING;
                    audioDevice.setBluetoothScoOn(false);
                    notifyAudioStarted();
                    setAudioRoute(audioDevice, AUDIO_ROUTE_DEFAULT );
                }
            } else if (scoState == SCO_STATE_ACTIVE) {
                audioDevice.setBluetoothScoOn(true);
                notifyRouteChanged();
                startRingtone();
            }
        }
    }

    /**
     * Asks whether the headset profile is connected and, if no headset was known yet, marks one
     * available. A route of -1 or default then switches to Bluetooth and an existing Bluetooth
     * route retries its channel, while a speaker or wired route is kept. Does nothing after
     * destroy has cleared the adapter.
     */
    @SuppressLint("InlinedApi")
    void connectBluetoothHeadset(AudioDeviceWrapper audioDevice){
        if (!headsetAvailable && bluetoothAdapter != null) {
            if(bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                setHeadsetAvailable(true);
                if (audioRoute == -1 || audioRoute == AUDIO_ROUTE_DEFAULT) {
                    setAudioRoute(audioDevice, AUDIO_ROUTE_BLUETOOTH);
                } else if (audioRoute == AUDIO_ROUTE_BLUETOOTH) {
                    startBluetoothAudio(audioDevice);
                }
            }
            else{
                UniPhoneLog.d(TAG, "BluetoothHeadsetProfile not connected!");
            }
        }
    }

    /**
     * Runs when the call goes idle: stores the current voice-call volume in Csettings, where
     * enableVoipSpeakerRoute reads it for the next call, then restores the pre-call mode and
     * volume.
     */
    void disableVoipSpeakerRoute(AudioDeviceWrapper audioDevice) {
        UniPhoneLog.d(TAG, "disableVoipSpeakerRoute");
        int volumeToSet = this.audioDevice.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        UniPhoneLog.d(TAG, "Current volume in stream: " + volumeToSet);
        Csettings.setVoipVolume(volumeToSet);
        UniPhoneLog.d(TAG, "Current call state," + callState);
        restoreAudioState(audioDevice);
    }

    /**
     * Prepares audio for an active or waiting call. It unmutes the mic, stops the alert, snapshots
     * the current mode and voice-call volume, and plays the pre-VoIP tone if needed. It then
     * applies the volume stored by disableVoipSpeakerRoute through one of two state objects,
     * chosen by DeviceChecks.needsMaxVolume().
     */
    void enableVoipSpeakerRoute(AudioDeviceWrapper audioDevice) {
        UniPhoneLog.d(TAG, "enableVoipSpeakerRoute");
        UniPhoneLog.d(TAG, "device mode=" + audioDevice.getMode());
        audioDevice.setMicrophoneMute(false);
        callAudioController.stopAlert();
        savedAudioState = buildAudioState(audioDevice);
        // The saved mode is overridden to 0, AudioManager.MODE_NORMAL, so the restore after the
        // call returns to normal mode rather than to the mode seen here.
        savedAudioState.setMode(0);
        int saveVoipPrefsVolume = Csettings.getVoipVolume(context);
        UniPhoneLog.d(TAG, "Getting saved volume from settings: " + saveVoipPrefsVolume);
        playToneBeforeVoip();
        setAudioState(audioDevice, DeviceChecks.needsMaxVolume() ? new MaxVolumeAudioState(saveVoipPrefsVolume) : new VolumeAudioState(saveVoipPrefsVolume));
        UniPhoneLog.d(TAG, "Current AudioRoute: " + audioRoute);
    }

    /**
     * Reads the global zen_mode setting; values below 2 allow ringing, and so does a missing
     * setting.
     */
    boolean isRingerAllowed(){
        try {
            return Settings.Global.getInt(context.getContentResolver(), "zen_mode") < 2;
        } catch (Settings.SettingNotFoundException e) {
            return true;
        }
    }

    /**
     * Switches routes in three steps: release the old route (close SCO or turn the speakerphone
     * off), set up the new one, then record previous and current and notify. A request for the
     * current route does nothing. Speaker and Bluetooth setup take effect only while
     * routeChanging; otherwise the route is just recorded. Example: going from speaker to default
     * with wired headphones plugged in turns the speakerphone off and stores WIRED_HEADSET (3)
     * with previous SPEAKER (1), so listeners get (3, 1).
     */
    void setAudioRoute(AudioDeviceWrapper audioDevice, int newAudioRoute) {
        if(audioRoute != newAudioRoute) {
            switch(audioRoute){
                case AUDIO_ROUTE_BLUETOOTH:
                    stopBluetoothAudio(audioDevice);
                    break;
                case AUDIO_ROUTE_SPEAKER:
                    if(audioDevice.isSpeakerphoneOn()){
                        audioDevice.setSpeakerphoneOn(false);
                    }
                    break;
                case AUDIO_ROUTE_DEFAULT:
                case AUDIO_ROUTE_WIRED_HEADSET:
                default:
                    //Do nothing
            }
            switch(newAudioRoute){
                case AUDIO_ROUTE_BLUETOOTH:
                    startBluetoothAudio(audioDevice);
                    // LISTENING at this point, while routeChanging, only follows a start that
                    // threw. That path already ran setAudioRoute(DEFAULT), which recorded the
                    // route and notified, so recording Bluetooth here would overwrite it.
                    if (routeChanging && scoState == SCO_STATE_LISTENING) {
                        return; // The channel did not start and the route already fell back to the default
                    }
                    break;
                case AUDIO_ROUTE_SPEAKER:
                    if(routeChanging) {
                        if (!audioDevice.isSpeakerphoneOn()){
                            audioDevice.setSpeakerphoneOn(true);
                        }
                        UniPhoneLog.d(TAG, "Changed AudioRoute to loudspeaker");
                    }
                    break;
                case -1: //handled the same as default
                case AUDIO_ROUTE_DEFAULT:
                case AUDIO_ROUTE_WIRED_HEADSET:
                    // A plugged-in wired headset takes over from the handset and the ring resumes
                    // on it; otherwise a ring playing under a non-normal ringer mode is stopped.
                    // With nothing plugged in the requested value is recorded as given, so a
                    // WIRED_HEADSET request stays WIRED_HEADSET.
                    if(hasWiredHeadset()){
                        startRingtone();
                        newAudioRoute = AUDIO_ROUTE_WIRED_HEADSET;//make sure the state is synced
                    } else if(ringState == RINGING_PLAYING && getCallMode() != AudioManager.RINGER_MODE_NORMAL) {
                        callAudioController.stopAlert();
                    }
                    UniPhoneLog.d(TAG, "Changed AudioRoute to default");
                    break;
            }
            previousAudioRoute = audioRoute;
            audioRoute = newAudioRoute;
            notifyRouteChanged();
        }
    }

    /**
     * Marks the start of call audio and reconciles the route once per session. A Bluetooth route
     * opens its channel, and a speaker route is replaced by Bluetooth if a headset is known, or by
     * default otherwise. Further calls before endAudio are ignored.
     */
    void startAudio(AudioDeviceWrapper audioDevice) {
        if(!routeChanging) {
            routeChanging = true;
            // Forced off before the route checks, so when a speaker route is torn down,
            // setAudioRoute finds the speakerphone already off.
            audioDevice.setSpeakerphoneOn(false);
            if (audioRoute == AUDIO_ROUTE_BLUETOOTH) {
                startBluetoothAudio(audioDevice);
            } else if (audioRoute == AUDIO_ROUTE_SPEAKER) {
                int newRoute;
                if (isBluetoothHeadsetAvailable()) {
                    newRoute = AUDIO_ROUTE_BLUETOOTH;
                } else {
                    newRoute = AUDIO_ROUTE_DEFAULT;
                }
                setAudioRoute(audioDevice, newRoute);
            } else {
                //headset or handset audio (is already connected)
                UniPhoneLog.d(TAG, "Sending handset audio");
            }
        }
    }

    /**
     * Starts the incoming-call alert unless ringing is blocked by zen mode or has already finished
     * for this call. With a device it first takes focus on STREAM_RING and starts audio. On a
     * Bluetooth route without an active channel it returns and leaves the ring to the
     * SCO-connected callback. The ringer mode is honoured only on -1, default and speaker routes;
     * headset routes ring in normal mode. When the first condition fails, the vibrate-in-silent
     * check can still start a vibrate-only alert.
     */
    public void onRingingCall(CcallId callId, CcallInfo callInfo){
        if (isRingerAllowed() && ringState != RINGING_FINISHED) {
            int callMode;
            ringState = RINGING_PLAYING;
            if (audioDevice != null) {
                UniPhoneLog.d(TAG, "Taking Ringing Audio Focus");
                requestAudioFocus(audioDevice, AudioManager.STREAM_RING);
                startAudio(audioDevice);
            }
            switch (audioRoute) {
                case AUDIO_ROUTE_BLUETOOTH:
                    // With an active channel the case falls through to default, where a Bluetooth
                    // route rings in normal mode.
                    if(scoState != SCO_STATE_ACTIVE){
                        //Rely on the bluetooth Headset Connected event instead
                        return;
                    }
                default:
                    if (audioRoute == -1 || audioRoute == AUDIO_ROUTE_DEFAULT || audioRoute == AUDIO_ROUTE_SPEAKER) {
                        callMode = getCallMode();
                    } else {
                        callMode = AudioManager.RINGER_MODE_NORMAL;
                    }
                    callAudioController.startAlert(callMode, callId, callInfo);
                    break;
            }
        } else if(XiaomiPermissionManager.shouldVibrateInSilentMode(context)) {
            callAudioController.startAlert(AudioManager.RINGER_MODE_VIBRATE, callId, callInfo);
        }
    }

    /**
     * Ends the session begun by startAudio: it clears routeChanging, closes any SCO channel and
     * moves a speaker route to Bluetooth or default. A switch to Bluetooth here is only recorded,
     * because routeChanging is already false, so no channel opens until the next startAudio.
     */
    void endAudio(AudioDeviceWrapper audioDevice) {
        if(routeChanging) {
            routeChanging = false;
            if (scoState != SCO_STATE_LISTENING) {
                stopBluetoothAudio(audioDevice);
            }
            if (audioRoute == AUDIO_ROUTE_SPEAKER) {
                int newRoute;
                if (isBluetoothHeadsetAvailable()) {
                    newRoute = AUDIO_ROUTE_BLUETOOTH;
                } else {
                    newRoute = AUDIO_ROUTE_DEFAULT;
                }
                setAudioRoute(audioDevice, newRoute);
            }
        }
    }


    /* Audio Controller related methods */

    /**
     *  Returns the call mode associated to the ringer mode.
     */
    @Override
    public int getCallMode(){
        // Maps the zen and ringer settings to an alert mode: the system ringer mode when ringing
        // is allowed, otherwise vibrate if the vibrate-in-silent check allows it, else silent;
        // with no device, normal.
        if(audioDevice != null) {
            if(isRingerAllowed()) {
                return audioDevice.getRingerMode();
            } else if( XiaomiPermissionManager.shouldVibrateInSilentMode(context)){
                return AudioManager.RINGER_MODE_VIBRATE;
            } else{
                return AudioManager.RINGER_MODE_SILENT;
            }
        } else{
            return AudioManager.RINGER_MODE_NORMAL;
        }
    }

    @Override
    public int getStreamVolume(int stream){
        if(audioDevice != null) {
            return audioDevice.getStreamVolume(stream);
        } else{
            return 0;
        }
    }

    /**
     * Add an audio route listener to the list.
     */
    @Override
    public void addListener(AudioRouteListener listener) {
        // Duplicates are skipped, so each listener is notified once per event; the copy-on-write
        // list iterates over a snapshot, so listeners can add or remove themselves during a
        // notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an audio route listener from the list.
     */
    @Override
    public void removeListener(AudioRouteListener listener) {
        listeners.remove(listener);
    }


    /**
     * Returns the name of the bluetooth device
     */
    @Override
    @SuppressLint("InlinedApi")
    public String getBluetoothDeviceName(){
        // first check to see if there is only 1 bluetooth device
        List<BluetoothDeviceInfo> devices = bluetoothDeviceManager.getConnectedDevices();
        // A name is returned only when exactly one device is connected; none or several give an
        // empty string.
        if (devices.size() == 1) {
            return devices.get(0).getName();
        }
        return "";

    }

    /**
     *  Returns whether to use vibrate for call alert
     */
    @Override
    public boolean shouldVibrate(){
        // Before API 23 only the vibrate ringer mode counts; from API 23 the system
        // vibrate_when_ringing flag set to 1 also enables vibration, and a missing flag reads as
        // 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getCallMode() == AudioManager.RINGER_MODE_VIBRATE;
        } else {
            return getCallMode() == AudioManager.RINGER_MODE_VIBRATE ||
                (1 == Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0));
        }
    }

    // Bluetooth-related methods

    /**
     * Returns whether audio is routed to a Bluetooth headset with an active channel
     *
     * @return True if the headset is currently connected, false otherwise.
     */
    @Override
    public boolean isBluetoothHeadsetConnected() {
        // Needs both a Bluetooth route and a connected SCO channel, so a Bluetooth route whose
        // channel is still CALLING reports false.
        boolean isBTConnected = audioRoute == AUDIO_ROUTE_BLUETOOTH && scoState == SCO_STATE_ACTIVE;
        UniPhoneLog.d(TAG, "isBluetoothHeadsetConnected: " + isBTConnected);
        return isBTConnected;
    }

    /**
     * Stops the alert audio.
     * @param keepIncomingMode - <code>true</code> if the audio and the audio focus should be kept.
     */
    @Override
    public void stopRingingFocus(boolean keepIncomingMode){
        // The alert always stops; the audio session and focus end only when keepIncomingMode is
        // false, so an answered call keeps both.
        callAudioController.stopAlert();
        if(audioDevice != null && !keepIncomingMode) {
            UniPhoneLog.d(TAG, "Stopping Ringing Audio Focus");
            endAudio(audioDevice);
            releaseAudioFocus(audioDevice);
        }
    }

    /**
     * Mutes or unmutes the microphone.
     * @param mute - <code>true</code> if the microphone should be muted,<code>false</code> otherwise.
     */
    @Override
    public void setMicMuted(boolean mute){
        UniPhoneLog.d(TAG, "muteMic: " +mute);
        if(audioDevice != null) {
            // Listeners hear only of a real change in the device's mute state.
            if(audioDevice.isMicrophoneMute() != mute) {
                audioDevice.setMicrophoneMute(mute);
                for (AudioRouteListener listener : listeners) {
                    listener.onMicMuteChanged(mute);
                }
            }
        }
        // Cached even with no device, so isMicMuted then returns the last requested value.
        micMuted = mute;
    }

    @Override
    public void resetRoute() {
        // Only a wired-headset route is reset; setAudioRoute still picks wired again if headphones
        // remain plugged in.
        if(audioDevice != null) {
            if(audioRoute == AUDIO_ROUTE_WIRED_HEADSET) {
                setAudioRoute(audioDevice, AUDIO_ROUTE_DEFAULT);
            }
        }
    }

    /**
     * Selects the audio route<br>
     *  @param route from those defined in this class.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void selectAudioRoute(int route){
        if(audioDevice != null) {
            // Re-selecting Bluetooth is let through so a stuck channel can be restarted; other
            // repeat selections are ignored.
            if(route != audioRoute || route == AUDIO_ROUTE_BLUETOOTH) {
                switch (route) {
                    // Both values request default, and setAudioRoute itself picks wired when
                    // headphones are present.
                    case AUDIO_ROUTE_DEFAULT:
                    case AUDIO_ROUTE_WIRED_HEADSET:
                        setAudioRoute(audioDevice, AUDIO_ROUTE_DEFAULT);
                        break;
                    case AUDIO_ROUTE_SPEAKER:
                        setAudioRoute(audioDevice, AUDIO_ROUTE_SPEAKER);
                        break;
                    case AUDIO_ROUTE_BLUETOOTH:
                        try {
                            if(route == audioRoute) { // If we are already with Bluetooth start the channel again (we might be stuck)
                                if (bluetoothAdapter != null) {
                                        if(headsetAvailable) {
                                            if(scoState != SCO_STATE_ACTIVE){
                                                // Resets the channel state before restarting it;
                                                // startBluetoothAudio acts only while routeChanging.
                                                scoState = SCO_STATE_LISTENING;
                                                startBluetoothAudio(audioDevice);
                                            }
                                        }
                                        else{
                                            // With no headset known, the profile is checked again,
                                            // which switches to Bluetooth if it is connected.
                                            connectBluetoothHeadset(audioDevice);
                                        }
                                } else{
                                    UniPhoneLog.d(TAG, "Bluetooth not Supported");
                                    notifyAudioStarted();
                                }
                            } else {
                                setAudioRoute(audioDevice, AUDIO_ROUTE_BLUETOOTH);
                            }
                        }catch (SecurityException e) {
                            // The exception is reported to listeners as a failed route and not
                            // rethrown.
                            UniPhoneLog.d(TAG, e.getMessage());
                            notifyAudioStarted();
                        }
                        break;

                }
            }
        }
    }

    @Override
    public void setLoudSpeaker(boolean on){
        UniPhoneLog.d(TAG, "enableLoudSpeaker: " + on);
        if(this.audioDevice != null) {
            if (on) {
                setAudioRoute(audioDevice, AUDIO_ROUTE_SPEAKER);
            } else {
                // Turning the speaker off returns to Bluetooth only outside an audio session and
                // with a headset known; during a session, or with no headset, it goes to default.
                if(routeChanging || !headsetAvailable) {
                    setAudioRoute(audioDevice, AUDIO_ROUTE_DEFAULT);
                } else {
                    setAudioRoute(audioDevice, AUDIO_ROUTE_BLUETOOTH);
                }
            }
        }
    }

    @Override
    public boolean isMicMuted(){
        // Refreshes the cached value from the device when there is one.
        if(audioDevice != null){
            micMuted = audioDevice.isMicrophoneMute();
        }
        UniPhoneLog.d(TAG, "isMicMuted: " + micMuted);
        return micMuted;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onConnectionStateChanged(int state) {
        if(this.audioDevice != null) {
            switch (state) {
                case BluetoothProfile.STATE_CONNECTED:
                    UniPhoneLog.d(TAG, "onBtHeadsetConnectionStateChanged: STATE_CONNECTED");
                    // Blocks the calling thread for 25 ms before the profile state is checked.
                    SystemClock.sleep(25);
                    connectBluetoothHeadset(audioDevice);
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    UniPhoneLog.d(TAG, "onBtHeadsetConnectionStateChanged: STATE_CONNECTING");
                    //Do nothing for now
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    UniPhoneLog.d(TAG, "onBtHeadsetConnectionStateChanged: STATE_DISCONNECTING");
                // Fall through
                case BluetoothProfile.STATE_DISCONNECTED:
                    // DISCONNECTING falls through to here, so the headset is dropped as soon as
                    // disconnection starts; this check only keeps the log message specific.
                    if(state == BluetoothProfile.STATE_DISCONNECTED) {
                        UniPhoneLog.d(TAG, "onBtHeadsetConnectionStateChanged: STATE_DISCONNECTED");
                    }
                    handleHeadsetDisconnected(audioDevice);
                    break;
            }
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onAdapterStateChanged(int state) {
        if(this.audioDevice != null){
            switch (state){
                case BluetoothAdapter.STATE_ON:
                    UniPhoneLog.d(TAG, "onBluetoothAdapterStateChanged: STATE_ON");
                    connectBluetoothHeadset(audioDevice); //Connect the headset
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    UniPhoneLog.d(TAG, "onBluetoothAdapterStateChanged: STATE_TURNING_ON");
                    // Wait for the STATE_ON event
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    UniPhoneLog.d(TAG, "onBluetoothAdapterStateChanged: STATE_TURNING_OFF");
                    // Fall through
                case BluetoothAdapter.STATE_OFF:
                    // TURNING_OFF falls through, so the headset is dropped as soon as the adapter
                    // starts turning off.
                    if(state == BluetoothAdapter.STATE_OFF) {
                        UniPhoneLog.d(TAG, "onBluetoothAdapterStateChanged: STATE_OFF");
                    }
                    handleHeadsetDisconnected(audioDevice);
                    break;
            }
        }
    }

    @Override
    public boolean isBluetoothHeadsetAvailable() {
        UniPhoneLog.d(TAG, "isBluetoothHeadsetAvailable: " + headsetAvailable);
        return headsetAvailable;
    }

    @Override
    public int getAudioRoute() {
        return audioRoute;
    }

    @Override
    public boolean hasWiredHeadset() {
        // Scans the outputs for wired headphones or a wired headset; the query needs API 23, so
        // older versions always report none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioDevice != null) {
            for(AudioDeviceInfoWrapper deviceSpeaker :  audioDevice.getDevices(AudioManager.GET_DEVICES_OUTPUTS)){
                if(deviceSpeaker.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                || deviceSpeaker.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET){
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * destroy - Cleanup Audio Manager
     */
    @Override
    public void destroy(Context context){
        if(audioDevice != null) {
            audioDevice.getStateReceiver().unregister(context, this);
            // Bluetooth listeners are removed and the adapter cleared before the final route
            // change, so no headset reconnection can follow.
            if(bluetoothAdapter != null){
                bluetoothAdapter.getProfileCache().removeListener(context, this);
                bluetoothDeviceManager.close();
                bluetoothAdapter = null;
            }
            // The route returns to the handset while listeners are still registered, so they
            // receive this last change; they are cleared after it.
            setAudioRoute(audioDevice, AUDIO_ROUTE_DEFAULT); //on cleanup return to handset
        }
        listeners.clear();
    }

    @Override
    public void onScoAudioStateUpdated(int state) {
        if(audioDevice != null) {
            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    UniPhoneLog.d(TAG, "onScoAudioStateUpdated: SCO_AUDIO_STATE_CONNECTED");
                    // Marks the channel open; startBluetoothAudio then turns SCO routing on and
                    // notifies (while routeChanging). A ring deferred on Bluetooth in
                    // onRingingCall starts here in normal mode, without call details.
                    scoState = SCO_STATE_ACTIVE;
                    startBluetoothAudio(audioDevice);
                    if(ringState == RINGING_PLAYING){
                        callAudioController.startAlert(AudioManager.RINGER_MODE_NORMAL, null, null);
                    }
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    UniPhoneLog.d(TAG, "onScoAudioStateUpdated: SCO_AUDIO_STATE_CONNECTING");
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    UniPhoneLog.d(TAG, "onScoAudioStateUpdated: SCO_AUDIO_STATE_DISCONNECTED");
                   // Losing the channel on a Bluetooth route falls back to default; error states
                   // are only logged.
                   if(audioRoute == AUDIO_ROUTE_BLUETOOTH) {
                        setAudioRoute(audioDevice, AUDIO_ROUTE_DEFAULT);
                    }
                    break;
                case AudioManager.SCO_AUDIO_STATE_ERROR:
                    UniPhoneLog.w(TAG, "onScoAudioStateUpdated: SCO_AUDIO_STATE_ERROR");
                    break;
            }
        }

    }

    @Override
    public void routeToDefault(){
        if(audioDevice != null) {
            // WIRED_HEADSET is treated like default by setAudioRoute; without a wired headset it
            // is recorded as WIRED_HEADSET anyway, and resetRoute later turns that into default.
            setAudioRoute(audioDevice, AUDIO_ROUTE_WIRED_HEADSET);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCallStateChanged(int state, CcallId callId, CcallInfo callInfo) {
        UniPhoneLog.d(TAG, "CallStateChange from: " + callState +" to: " + state);
        if(audioDevice != null) {
            try {
                //as the first thing when in call enable the BT headset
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
            callState = state; //update the program call state
            switch (callState) {
                case CALL_STATE_IDLE:
                    // Call over: any alert stops with its focus and session, then ringing resets
                    // and the session and focus end. The pre-call mode and volume are restored
                    // last. The second endAudio and release calls do nothing if stopRingingFocus
                    // already cleared their flags.
                    if (callAudioController.isPlaying()) {
                        stopRingingFocus(false);
                    }
                    ringState = RINGING_STOPPED;
                    endAudio(audioDevice);
                    releaseAudioFocus(audioDevice);
                    disableVoipSpeakerRoute(audioDevice);
                    break;
                case CALL_STATE_WAITING:
                    ringState = RINGING_FINISHED;
                    enableVoipSpeakerRoute(audioDevice);
                    requestAudioFocus(audioDevice, AudioManager.STREAM_VOICE_CALL);
                    if (focusGranted) {
                        startAudio(audioDevice);
                    }
                    break;
                case CALL_STATE_ACTIVE:
                    if (callAudioController.isPlaying()) {
                        stopRingingFocus(true);
                    }
                    enableVoipSpeakerRoute(audioDevice);
                    // Focus and audio are requested here only if the call never rang; a call that
                    // rang already requested them in onRingingCall and kept them through
                    // stopRingingFocus(true).
                    if(ringState == RINGING_STOPPED) {
                        requestAudioFocus(audioDevice, AudioManager.STREAM_VOICE_CALL);
                        if (focusGranted) {
                            startAudio(audioDevice);
                        }
                    }
                    // Set after the check above; it also blocks any later ring until the call
                    // state returns to idle.
                    ringState = RINGING_FINISHED;
                    break;
                case CALL_STATE_RINGING:
                    onRingingCall(callId, callInfo);
                    break;
                default:
                    //Ignore
            }
        } else{
            callState = state;
        }
    }

    @Override
    public boolean isLoudSpeakerEnabled(){
        // With no device the recorded route decides; otherwise the device's actual speakerphone
        // state is returned, which can differ from audioRoute.
        if(audioDevice == null) {
            return audioRoute == AUDIO_ROUTE_SPEAKER;
        }
        else{
            boolean speakerOn = audioDevice.isSpeakerphoneOn();
            UniPhoneLog.d(TAG, "isLoudSpeakerEnabled: " + speakerOn);
            return speakerOn;
        }
    }

    private void playToneBeforeVoip() { // plays a short tone on the voice call stream on devices that need it before VoIP audio
        if (InterceptDelay.isToneBeforeVoipAudioNeeded()) {
            UniPhoneLog.d(TAG, "playToneBeforeVoIPAudioIfNeeded: isToneBeforeVoipAudioNeeded returned true");
            // Starts and immediately stops a tone on the voice-call stream, then releases the
            // generator.
            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 1);
            tg.startTone(41);
            tg.stopTone();
            tg.release();
        }
    }

    private void restoreAudioState(AudioDeviceWrapper audioDevice) {
        UniPhoneLog.d(TAG, "restoreAudioState" );
        // Nothing is restored if no snapshot was taken, as for a call that went idle without
        // becoming active or waiting.
        if(savedAudioState != null){
            setAudioState(audioDevice, savedAudioState);
        }
    }

    /**
     * The SCO audio state broadcast is taken from the audio device's receiver
     * (onScoAudioStateUpdated), which is registered whenever there is an audio device; the copy
     * the Bluetooth receiver delivers is not handled a second time.
     */
    @Override
    public void onScoAudioStateChanged(int state) {
        UniPhoneLog.d(TAG, "onScoAudioStateChanged: " + state + " (handled by onScoAudioStateUpdated)");
    }

    @Override
    public boolean isAudioRouteSelectable() {
        // With a Bluetooth headset there are three routes to choose from; otherwise only the
        // speaker can be toggled.
        return audioDevice != null && isBluetoothHeadsetAvailable();
    }

    @Override
    public void setCallAnswered(boolean answered) {
        UniPhoneLog.d(TAG, "setCallAnswered: " + answered);
        // The ring stops as soon as the user answers, before the engine reports the call active.
        if (answered && ringState == RINGING_PLAYING) {
            callAudioController.stopAlert();
        }
    }

    @Override
    public void enableRemoteVolume(boolean enable) {
        // Shows the in-call volume control so the volume keys adjust the voice-call stream.
        if (enable && audioDevice != null) {
            // ADJUST_SAME leaves the level unchanged; FLAG_SHOW_UI only brings up the volume
            // panel.
            audioDevice.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    public static AudioRouteController create(Context context, AudioDeviceWrapper audioDevice, BluetoothAdapterWrapper bluetoothAdapter) {
        // From Android O the subclass is returned, which takes focus with an AudioFocusRequest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new AudioRouteManagerApi26(context, audioDevice, bluetoothAdapter);
        } else {
            return new AudioRouteManager(context, audioDevice, bluetoothAdapter);
        }
    }
}
