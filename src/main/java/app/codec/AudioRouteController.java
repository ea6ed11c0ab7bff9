package app.codec;

import android.content.Context;

import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

/**
 * The service side of the call audio: call-state input, route listeners and teardown.
 */
public interface AudioRouteController extends AudioController {

    /**
     * Listeners receive the route, failure, headset-availability and mic-mute events declared by
     * AudioRouteListener.
     */
    void addListener(AudioRouteListener listener);

    void removeListener(AudioRouteListener listener);

    /**
     * @param state 1 idle, 2 waiting, 3 active, 5 ringing; other states are ignored.
     */
    void onCallStateChanged(int state, CcallId callId, CcallInfo callInfo);

    /**
     * Called when the user answers, before the engine reports the call active.
     */
    void setCallAnswered(boolean answered);

    /**
     * Called from the volume keys while the call view is shown, to adjust the in-call volume.
     */
    void enableRemoteVolume(boolean enable);

    void destroy(Context context);
}
