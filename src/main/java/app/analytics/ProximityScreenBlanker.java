package app.analytics;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Proximity implementation of {@link ScreenBlanker} using SensorManager.
 */
@SuppressWarnings("deprecation")
class ProximityScreenBlanker implements ScreenBlanker, SensorEventListener {

    private final SensorManager sensorManager;

    // enable/disable the proximity sensor
    private boolean blanking = false;

    private final Sensor proximitySensor;

    ProximityScreenBlanker(Context context) throws InstantiationException {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This should never happen
        if (sensorManager == null) throw new InstantiationException();
        this.sensorManager = sensorManager;

        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void blankScreen() {
        // Register the listener only if it is not running already
        if (!blanking) {
            // The blanking flag prevents registering the same listener twice; it is only cleared
            // by unblankScreen.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            blanking = true;
        }
    }

    @Override
    public void unblankScreen() {
        // Runs unconditionally, so repeated calls are harmless and always hide the blank view.
        blanking = false;
        sensorManager.unregisterListener(this);
        UniPhoneService service = UniPhoneService.getInstance();
        // Hide the blank view in case it is still visible
        if (service != null && service.getUiListener() != null) service.getUiListener().setBlankViewVisible(false);
    }

    @Override
    public void dispose() {
        unblankScreen();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        UniPhoneLog.d("UniphoneScreenBlanker", "onSensorChanged");
        float distance = event.values[0];

        // Readings under 1.0 count as near; many sensors report only a near value of 0 and a far
        // value equal to their maximum range.
        boolean near = (distance < 1.0f);

        // Retrieve the service instance and pass the information about the proximity sensor
        UniPhoneService service = UniPhoneService.getInstance();
        // With no service or UI listener the reading is dropped and nothing is blanked.
        if (service != null && service.getUiListener() != null)
            service.getUiListener().setBlankViewVisible(near);
    }
}
