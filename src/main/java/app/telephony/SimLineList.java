package app.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;

import androidx.core.content.ContextCompat;

import app.permission.PermissionHelper;
import app.settings.AccountSettings;
import app.settings.ServiceStateListener;
import app.settings.SimController;
import app.telephony.line.SimLine;
import telephony.TelephonyManagerWrapper;
import telephony.PhoneManagerProvider;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides SIM list for subscriptions
 * Holds listener for changes of Sim availability and signal strength
 */
class SimLineList implements ServiceStateListener {

    /**
     * One shared lock for all instances, so loadLines never runs concurrently across lists.
     */
    private static final Boolean LOCK = true;

    final TelephonyApi telephonyApi;
    final SimController service;
    List<SimLine> lines;
    final int backgroundColor;
    private final Context context;
    private TelephonyLineController lineController = null;

    private SimLineList(Context context, TelephonyApi telephonyApi, SimController service) {
        this(context, telephonyApi, service, true);
    }

    /**
     * Subclasses pass false when their own fields must be set before loadLines runs, because
     * loadLines calls overridden methods.
     */
    SimLineList(Context context, TelephonyApi telephonyApi, SimController service, boolean initialize) {
        this.context = context;
        this.backgroundColor = ContextCompat.getColor(context, ColorResources.backgroundSecondaryContentColor);
        this.telephonyApi = telephonyApi;
        this.service = service;
        if (initialize) {
            this.lines = loadLines();
        }
    }

    @SuppressLint("MissingPermission")
    private List<SimLine> queryLines(Context context) {
        List<SimLine> list;
        if (service != null) {
            list = service.getActiveNotifications(context);
        } else {
            list = new ArrayList<>();
        }

        return appendSimEntry(context, list);
    }

    /**
     * Creates a {@link SimLineList} Object based on the SDK version
     *
     * @return SimLineList
     */
    static SimLineList create(Context context, TelephonyApi telephonyApi, SimController service) {
        // The newest matching subclass is chosen so that the best available subscription API is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new SubscriptionLineListApi29(context, telephonyApi, service);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SubscriptionLineListApi24(context, telephonyApi, service);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new SubscriptionLineList(context, telephonyApi, service);
        } else {
            return new SimLineList(context, telephonyApi, service);
        }
    }

    /**
     * Creates the label of the default SIM entry
     */
    private SpannableString createLabel(Context context) {
        return new SpannableString(telephonyApi.getLineDisplayName(1));
    }

    /**
     * Removes monitored lines which are no longer present in the given list
     */
    private void removeStaleLines(List<SimLine> availableLines) {
        // Only lines present in the previous load can be removed, so nothing happens before the
        // first load.
        if (lineController != null && lines != null) {
            for (SimLine line : lines) {
                if (line.isVirtual()) {
                    continue;
                }

                int subId = line.getSubscriptionId();
                boolean missing = true;
                for (SimLine o : availableLines) {
                    if (o.getSubscriptionId() == subId) {
                        missing = false;
                        break;
                    }
                }

                if (missing) {
                    this.lineController.removeLine(line);
                }
            }
        }
    }

    /**
     * Appends the default SIM entry to the list when the phone state permission is granted and roaming is reported
     */
    List<SimLine> appendSimEntry(Context context, List<SimLine> list) {
        // A single default entry is added only when the phone state permission is granted and
        // roaming is reported.
        if (PermissionHelper.arePermissionsGranted(context, 1009) && telephonyApi.isRoaming()) {
            Drawable icon = ContextCompat.getDrawable(context, DrawableRes.ic_sim);
            SpannableString label = createLabel(context);
            int slot = 0;
            int position = resolveSubscriptionId(list, slot);
            boolean isDefault = false;
            SimLine line = new SimLine(icon, label, 0, position, isDefault);
            list.add(line);
        }
        return list;
    }

    /**
     * Makes sure that connected {@link SimController} will load lines after services updates the sim lines via the registered ServiceListener
     */
    void attach(final SimController service) {
        service.addServiceListener(this);
        // A new controller replaces the previous one without stopping it, so attach is expected
        // once per detach.
        lineController = LegacySimLineController.create(service);
        // Notify VoIP engine of registration changes
        lineController.setLineStateListener(new CellPhoneLineNotifier());

        // Trigger loading of sim list to establish initial state
        loadLines();
    }

    public int getSubscriptionCount() {
        int subscriptionCount = 0;
        if (service != null) {
            subscriptionCount = service.countActiveSlots();
        }
        // The extra entry counted here matches the one appendSimEntry adds when roaming is
        // reported.
        if (telephonyApi.isRoaming()) {
            subscriptionCount++;
        }
        return subscriptionCount;
    }

    /**
     * Builds the current Sim Lines
     */
    @SuppressLint("MissingPermission")
    public List<SimLine> getLinesOrDefault(Context context) {
        List<SimLine> list;
        if (service != null) {
            list = service.buildNotifications(context);
        } else {
            list = new ArrayList<>();
        }
        return appendSimEntry(context, list);
    }

    @Override
    public void onInactive() {
        lines = loadLines();
    }

    public int getDefaultSubId() {
        return 0;
    }

    /**
     * Returns the slot matched through the operator name, or -1 when there is no service, no name,
     * or no match. The matching line also gets dssIndex as its position.
     */
    int resolveSubscriptionId(List<SimLine> lines, int dssIndex) {
        int slot;
        if (service != null) {
            String name = telephonyApi.getSimOperator(dssIndex);
            // A null operator name would throw here.
            if (!name.isEmpty()) {
                // Look up the slot index from service
                slot = service.getSlotIndexByName(name);
                if (slot >= 0) {
                    // Assign the index to the line of that slot
                    for (SimLine line : lines) {
                        if (line.getSlot() == slot) {
                            line.setPosition(dssIndex);
                            break;
                        }
                    }
                }
            } else {
                slot = -1;
            }
        } else {
            slot = -1;
        }
        return slot;
    }

    public int getSignalStrength() {
        return lineController != null ? lineController.getSignalStrength() : 0;
    }

    @Override
    public void onActive() {
        lines = loadLines();
    }

    @Override
    public void onRefresh() {
        lines = loadLines();
    }

    /**
     * Checks if the "Active" line is registered on GSM Signaling level
     */
    public boolean isSimReady() {
        return lineController != null && lineController.isSimReady();
    }

    /**
     * Checks whether the line controller reports a registration state
     */
    public boolean isRegistered() {
        return lineController != null && lineController.isActive();
    }

    public void reloadLines() {
        this.lines = loadLines();
    }

    /**
     * Detach current listener from service
     */
    public void detach() {
        // Remove current listener from service
        if (service != null) {
            service.removeServiceListener(this);
        }
        if (lineController != null) {
            // Stopping unregisters every phone state listener before the controller reference is
            // dropped.
            lineController.stop();
            lineController = null;
        }
    }

    /**
     * Gathers all known SIM lines, updates the call blocking of virtual lines and registers signal listeners for the others
     *
     * @return All known lines
     */
    List<SimLine> loadLines() {
        synchronized (LOCK) {
            List<SimLine> list = queryLines(context);
            if (service != null) {
                // Stale lines are removed before new ones are added, so a removed subscription
                // cannot keep the single legacy listener.
                removeStaleLines(list);
                for (SimLine line : list) {
                    if (line.isVirtual()) {
                        int slot = line.getSlot();

                        AccountSettings account = service.getSlotAt(slot);
                        if (account == null) {
                            UniPhoneLog.e(getClass().getSimpleName(), "Account not found!");
                            continue;
                        }

                        // Block calls of this account while the line has no valid subscription
                        if (account.hasRoutingTarget()) {
                            final boolean blocked;
                            // A negative subscription id means the line is not backed by an
                            // inserted SIM.
                            if (line.getSubscriptionId() < 0) {
                                blocked = true;
                            } else {
                                blocked = false;
                            }
                            UniPhoneLog.d(this.getClass().getSimpleName(), "Simlock Updated to Blocked:" + blocked);
                            account.setCallsBlocked(blocked);
                        }
                    } else {
                        // Without the phone state permission the lines are still returned but no
                        // listener is registered.
                        if (lineController != null && PermissionHelper.arePermissionsGranted(context, 1009)) {
                            try {
                                TelephonyManagerWrapper manager = PhoneManagerProvider.create(context);
                                if (manager != null) {
                                    // Register a signal listener
                                    lineController.addLine(manager, line, FeatureManager.isSignalStrengthChanges());
                                }
                            } catch (SecurityException e) {
                                UniPhoneLog.e(getClass().getSimpleName(), "Failed to setup Service State Listener for SIM " + e.getMessage());
                            }
                        }
                    }
                }
            }

            return list;
        }
    }
}
