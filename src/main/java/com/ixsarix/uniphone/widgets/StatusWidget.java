/*
 * Displays the registration status as text with a tinted left icon, or hides itself. The SIP
 * register manager, the permission handler and the SIM controller call back into the listener
 * methods, and each of those routes to updateState. updateState moves the work onto the main
 * thread. refreshState lazily fetches the register manager from UniPhoneService and polls every
 * 200 ms until one exists. updatePicture turns the status number into icon, tint, text and
 * visibility. Listeners are added in onAttachedToWindow and removed in onDetachedFromWindow, so
 * the widget follows changes only while attached.
 */
package com.ixsarix.uniphone.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.network.RegisterStatusListener;
import app.network.SipRegisterManager;
import app.permission.ContactActionListener;
import app.permission.PermissionHelper;
import app.permission.StatusListener;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.settings.SlotEventListener;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * A TextView that shows the current connection status
 */
public class StatusWidget extends AppCompatTextView implements RegisterStatusListener, ContactActionListener, StatusListener, SlotEventListener {


    public StatusWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Set lazily in refreshState once UniPhoneService returns a manager, and kept from then on.
     */
    private SipRegisterManager statusProvider = null;


    public StatusWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Edit mode is the layout preview, where the app's services and settings are not reached,
        // so no status lookup is done there.
        if(!isInEditMode()) {
            updateState();
        }
    }

    private void updateState() {
        UniPhoneLog.d("StatusWidget", "UpdateState");
        final Context context = getContext();

        // Callbacks may arrive on other threads, and views must be changed on the main thread, so
        // off-thread calls are posted to the main looper.
        if(Looper.myLooper() == Looper.getMainLooper())
            refreshState(context);
        else {
            UniPhoneLog.d("StatusWidget", "other context: " + context);
            //we need to ensure execution in main-thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    refreshState(context);
                }
            });

        }
    }

    private void updatePicture(Context context, int connectionStatus){
        // Calls are ignored while detached; onAttachedToWindow calls updateState again so the view
        // catches up.
        if(isAttachedToWindow()) {
            switch (connectionStatus) {
                // Handles every status except 2 and 3, including 0. Checks run in order: upgrade
                // needed, then SIM lock, then status 0, which hides the view, else the online icon
                // in the offline color. Example: status 1 with no upgrade and no SIM lock shows
                // the online icon tinted offline.
                default:
                    int iconRes;
                    SimController simController = SettingsStore.getInstance();

                    if (simController.needsUpgrade()) {
                        UniPhoneLog.d("StatusWidget", "updatePicture OFFLINE - Application Version To Low");
                        iconRes = DrawableRes.ic_force_upgrade_24dp;
                        applyIconTint(context, ContextCompat.getDrawable(context, iconRes), ColorResources.statusOfflineColor);
                        setVisibility(VISIBLE);

                    } else if (simController.isSimLockEnabled()) {
                        // When PermissionHelper reports 1009 as granted, the SIM lock is shown as
                        // a missing SIM; otherwise it is shown as a missing phone permission.
                        if (PermissionHelper.arePermissionsGranted(context, 1009)) {
                            UniPhoneLog.d("StatusWidget", "updatePicture OFFLINE - No Simcard");
                            iconRes = DrawableRes.ic_no_sim_24dp;
                        } else {
                            UniPhoneLog.d("StatusWidget", "updatePicture OFFLINE - Missing phone Permission");
                            iconRes = DrawableRes.ic_no_phone_24dp;
                        }

                        applyIconTint(context, ContextCompat.getDrawable(context, iconRes), ColorResources.statusOfflineColor);
                        setVisibility(VISIBLE);
                    } else if (connectionStatus == 0) {
                        UniPhoneLog.d("StatusWidget", "updatePicture OFFLINE - Hidden");
                        setVisibility(INVISIBLE);
                    } else {
                        UniPhoneLog.d("StatusWidget", "updatePicture OFFLINE");
                        iconRes = DrawableRes.ic_online_24dp;
                        applyIconTint(context, ContextCompat.getDrawable(context, iconRes), ColorResources.statusOfflineColor);
                        setVisibility(VISIBLE);
                    }

                    // The offline text and description are set in every default-branch case, even
                    // right after the view was made invisible.
                    setText(StringResourceIds.connection_status_offline);
                    setContentDescription("offline");

                    break;

                case 2:
                    UniPhoneLog.d("StatusWidget", "updatePicture ONLINE - Wifi");
                    applyIconTint(context, ContextCompat.getDrawable(context, DrawableRes.ic_online_24dp), ColorResources.statusOnlineColor);
                    setText(StringResourceIds.connection_status_wifi);
                    // getText already returns the string set just above, so the description reads
                    // "online" followed by the wifi label.
                    setContentDescription("online " + getText());
                    setVisibility(VISIBLE);
                    break;

                case 3:
                    UniPhoneLog.d("StatusWidget", "updatePicture ONLINE - 3G/4G");
                    applyIconTint(context, ContextCompat.getDrawable(context, DrawableRes.ic_online_24dp), ColorResources.statusOnlineColor);
                    setText(StringResourceIds.connection_status_mobile_data);
                    setContentDescription("online " + getText());
                    setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * The annotation only quiets lint. The SDK check below keeps the BlendMode classes off older
     * devices, which use the PorterDuff overload with the same SRC_ATOP mode.
     */
    @TargetApi(29)
    private void applyIconTint(final Context context, final Drawable drawable, final int colorRes) {
        // A null drawable leaves the previous icon and tint in place.
        if(drawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(context, colorRes), BlendMode.SRC_ATOP));
            } else {
                drawable.setColorFilter(ContextCompat.getColor(context, (colorRes)), PorterDuff.Mode.SRC_ATOP);
            }
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    private void refreshState(final Context context) {
        // The listener is added as soon as the manager is first found, so events start arriving
        // without waiting for another attach.
        if(statusProvider == null) {
            statusProvider = UniPhoneService.getPhoneInterface();
            if (statusProvider!=null)
                statusProvider.addListener(StatusWidget.this);
        }
        if (statusProvider!=null) {
            updatePicture(context, statusProvider.getRegisterStatus());
        } else {
            // Service not available yet: show offline and retry shortly
            updatePicture(context, 0);
            // While no manager exists, status 0 is shown and this method reposts itself every 200
            // ms; polling ends once a manager is returned.
            postDelayed(new Runnable() {
                public void run() {
                    refreshState(context);
                }
            },200L);

        }
    }

    @Override
    public void onRegisterStatusChanged() {
        updateState();
    }

    @Override
    public void onSlotEvent(int i, int e, Object o) {
        // Only calls with e equal to 16 refresh the view; any other value is ignored.
        if (e == 16) {
            updateState();
        }
    }

    @Override
    public void onResult(Integer connectionType, boolean networkConnected) {
        // Only connection type 2 triggers a refresh.
        if(connectionType == 2)
            updateState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UniPhoneLog.d("StatusWidget", "onAttachedToWindow()");

        PermissionHelper.getPermissionHandler(this.getContext()).addListener(this);

        SimController simController = SettingsStore.getInstance();

        // If the manager is still null, refreshState registers the listener when it finds one. On
        // later attaches, this line re-adds the listener removed in onDetachedFromWindow.
        if (statusProvider!=null)
            statusProvider.addListener(this);
        simController.addStatusListener(this);
        simController.addEventListener(this);

        // Needed because updatePicture ignores calls while detached, so changes missed in the
        // meantime are applied here.
        updateState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        UniPhoneLog.d("StatusWidget", "onDetachedFromWindow()");

        PermissionHelper.getPermissionHandler(this.getContext()).removeListener(this);

        SimController simController = SettingsStore.getInstance();

        if (statusProvider!=null)
            statusProvider.removeListener(this);
        simController.removeStatusListener(this);
        simController.removeEventListener(this);
    }

    @Override
    public void onSimLockStateChanged(boolean registered) {
        updateState();
    }
}
