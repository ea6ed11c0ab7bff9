/*
 * Listens for the system SIM state broadcast while registered with the service, and for each one
 * posts a shared task two seconds later on its own background thread; the task looks up the
 * running service and clears the line manager's notifications. The constructor starts the thread
 * and registers at once, and the registered flag turns repeated register or unregister calls into
 * no-ops.
 */
package com.ixsarix.uniphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import app.telephony.TelephonyApi;

/* Handles SIM state changes by updating the lines two seconds after the change is received. */
public class SimCardStateChangeReceiver extends BroadcastReceiver{
    private boolean registered = false;
    private final UniPhoneService service;
    private final Handler handler;

    /**
     * Static, so every instance posts the same Runnable. It fetches the service itself rather than
     * using the instance field, and does nothing when no service is running.
     */
    private final static Runnable delayedSimChangeTask = new Runnable() {
        @Override
        public void run() {
            UniPhoneLog.i("SimCardStateChangeReceiver", "Delayed SimCardStateChangeReceiver:onRecieve() Running now!");
            UniPhoneService service = UniPhoneService.getInstance();
            if(service != null) {
                TelephonyApi lineManager = service.getLineManager();
                lineManager.clearNotifications();
            }
        }
    };

    public SimCardStateChangeReceiver(UniPhoneService service){
        this.service = service;
        HandlerThread t = new HandlerThread("onSimChangeHandler");
        t.start();
        handler = new Handler(t.getLooper());
        register();
    }
    private void register() {
        if(!registered) {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            intentFilter.setPriority(999);
            UniPhoneLog.d("SimCardStateChangeReceiver", "Register SimCardStateChangeReceiver!");
            service.registerReceiver(this, intentFilter);
            registered = true;
        }
    }

    public void unregister() {
        if(registered) {
            UniPhoneLog.d("SimCardStateChangeReceiver", "unregister SimCardStateChangeReceiver!");
            service.unregisterReceiver(this);
            registered = false;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
            UniPhoneLog.i("SimCardStateChangeReceiver", "SimCardStateChangeReceiver:onRecieve()");
            // postDelayed does not merge repeats, so a burst of SIM broadcasts clears
            // notifications once per broadcast, each two seconds after its own arrival.
            handler.postDelayed(delayedSimChangeTask, 2000);
        }
    }



}
