package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ixsarix.uniphone.DrawableIds;
import com.ixsarix.uniphone.LaunchUniPhoneServiceWorker;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.provisioning.cms.RegisterTokenWorker;

import app.platform.DeviceChecks;
import com.ixsarix.uniphone.BoolResourceIds;

import app.permission.CallStateListener;
import app.permission.PermissionHelper;
import app.permission.ServiceEventListener;
import app.permission.StatusListener;

import app.telephony.line.SimLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimManager implements SimController
{
   // Account settings keyed by slot index
   private final SparseArray<AccountSettings> slots = new SparseArray<>();

   // Slot indexes by key
   private final HashMap<String,Integer> slotIdsByKey = new HashMap<>();

   // Slot indexes by name
   private final HashMap<String,Integer> slotIdsByName = new HashMap<>();

   private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
   private final List<ServiceEventListener> simLockListeners = new ArrayList<>();
   private final List<CallStateListener> connectionListeners = new ArrayList<>();
   private final List<ServiceStateListener> serviceListeners = new CopyOnWriteArrayList<>();

   // Listeners for slot events
   private final List<SlotEventListener> eventListeners = new ArrayList<>();

   // True while any slot has an SMSC address
   private boolean connected = false;

   // True while every slot reports calls blocked, also true with no slots
   private boolean simLocked = true;

   // True while permission is granted and data is enabled on every slot
   private boolean dataEnabled = true;

   // True while any slot has an active registration
   private boolean active = false;

   // Highest latest app version reported by any slot
   private int latestVersion = 1;

   // Highest required minimum app version across all slots
   private int requiredMinVersion = 1;

   // Stored account id
   private String accountId = null;

   // Push token
   private String pushToken = "";

   SimManager()
   {
      SettingsStore.setListener(this);
   }

   private void registerPushToken(Context context)
   {
      if (accountId != null && !accountId.isEmpty())
      {
         Constraints workConstraints = new Constraints.Builder()
             .setRequiredNetworkType(NetworkType.CONNECTED)
             .build();

         OneTimeWorkRequest pushWorkRequest =
             new OneTimeWorkRequest.Builder(RegisterTokenWorker.class)
                 .setConstraints(workConstraints)
                 .build();

         // REPLACE cancels any queued registration under the same unique name, so repeated calls
         // leave one pending request that runs once a network is connected.
         WorkManager.getInstance(context)
             .beginUniqueWork("PushTokenWorker",
                 ExistingWorkPolicy.REPLACE, pushWorkRequest)
             .enqueue();

         UniPhoneLog.d(SimManager.class.getSimpleName(), "RegisterPushWorker Queued: " + pushWorkRequest.getId());
      }
   }

   /**
    * Recomputes the aggregated flags over all slots and fires each listener group only when its
    * flag flips. With no slots: registered false, hasSmscAddress false, simLock true, data flag
    * equal to the permission state, both versions 1.
    */
   private void notifySimState()
   {
      boolean registered = false; // At least one slot registered
      boolean hasSmscAddress = false; // At least one slot with an SMSC address
      boolean simLock = true; // Calls blocked on every slot
      int latestVersion = 1; // Highest latest app version of any slot
      int requiredMinVersion = 1; // Highest required minimum app version of any slot

      // Check states of all slots
      boolean notify = PermissionHelper.isShowMobileDataSetting();
      for (int i = 0; i < slots.size(); ++i)
      {
         AccountSettings slot = slots.valueAt(i);
         registered |= slot.getRegistrationActive();
         hasSmscAddress |= slot.hasSmscAddress();
         simLock &= slot.isCallsBlocked();
         notify &= slot.getVoipEnabled();
         int level = slot.loadLatestAppVersionCode();
         // Keeps the highest latest version code, floored at 1; for slots returning 3 and 5,
         // latestVersion ends at 5.
         if (latestVersion < level)
         {
            latestVersion = level;
         }
         level = slot.getRequiredMinAppVersion();
         if (requiredMinVersion < level)
         {
            requiredMinVersion = level;
         }
      }

      // Save the values
      this.latestVersion = latestVersion;
      this.requiredMinVersion = requiredMinVersion;

      // Fire SIM lock state changed event
      if (simLock != simLocked)
      {
         simLocked = simLock;
         // Always TRUE when no sim cards installed
         UniPhoneLog.d(SimManager.class.getSimpleName(), "Sending SIM lock event");
         // statusListeners is copy-on-write, so this iteration is taken without a lock, unlike the
         // other groups.
         for (StatusListener listener : statusListeners)
         {
            listener.onSimLockStateChanged(simLocked);
         }
      }

      // Fire CALL STATE changed event
      if (hasSmscAddress != connected)
      {
         connected = hasSmscAddress;
         // Listeners run while the list lock is held, so a listener that adds or removes a
         // connection listener from another thread waits until this loop ends.
         synchronized (connectionListeners)
         {
            if (connected)
            {
               for (CallStateListener listener : connectionListeners)
               {
                  listener.onConnected();
               }
            }
            else
            {
               for (CallStateListener listener : connectionListeners)
               {
                  listener.onDisconnected();
               }
            }
         }
      }

      // Fire DATA STATE changed event
      if (notify != dataEnabled)
      {
         dataEnabled = notify;
         synchronized (simLockListeners)
         {
            if (dataEnabled)
            {
               for (ServiceEventListener listener : simLockListeners)
               {
                  listener.onDataEnabled();
               }
            }
            else
            {
               for (ServiceEventListener listener : simLockListeners)
               {
                  listener.onDataDisabled();
               }
            }
         }
      }

      // Fire SERVICE STATE changed event
      if (registered != active)
      {
         active = registered;
         synchronized (serviceListeners)
         {
            if (active)
            {
               for (ServiceStateListener listener : serviceListeners)
               {
                  listener.onActive();
               }
            }
            else
            {
               for (ServiceStateListener listener : serviceListeners)
               {
                  listener.onInactive();
               }
            }
         }
      }
   }

   public boolean isSimActive()
   {
      if (slots.size() == 0)
      {
         return false;
      }
      // slots.get(0) looks up slot index 0, not the first stored entry; if slots exist but none
      // has index 0 this returns null and throws NullPointerException. The same holds for the
      // other single-slot getters.
      return slots.get(0).hasRoutingTarget();
   }

   /*
      Returns the stored account id, loading it on first use
    */
   public String getAccountId()
   {
      // Loads from storage only while the field is null; setAccountId stores "" for null, so after
      // that no reload happens.
      if (accountId == null)
      {
         accountId = PermissionHelper.getStoredAccountId();
      }
      return accountId;
   }

   public boolean isSimLocked()
   {
      if (slots.size() == 0)
      {
         return true;
      }
      return slots.get(0).isCallsBlocked();
   }

   public int getSlotCount()
   {
      return slots.size();
   }

   public void removeSlotIndex(int slotIndex, String slotKey)
   {
      Integer currentSlot = slotIdsByKey.get(slotKey);
      // Removes the mapping only if it still points at this slot, so a key taken over by another
      // slot is kept.
      if (currentSlot != null && currentSlot.equals(slotIndex))
      {
         slotIdsByKey.remove(slotKey);
      }
   }

   public void addSlotIndex(int slotIndex, String slotKey)
   {
      // The first mapping for a key wins; later adds for the same key are ignored until it is
      // removed.
      if (!slotIdsByKey.containsKey(slotKey))
      {
         slotIdsByKey.put(slotKey, slotIndex);
      }
   }

   public void setAccountId(Context context, String accountId)
   {
      if (accountId == null)
      {
         accountId = "";
      }
      this.accountId = accountId;
      PermissionHelper.storeAccountId(accountId);

      // The launch is queued only for a non-empty id; clearing the id stores "" but queues
      // nothing.
      if (this.accountId.length() > 0)
      {
         LaunchUniPhoneServiceWorker.enqueueLaunch(context);
      }
   }

   public boolean needsUpgrade()
   {
      // True when the installed app version is below the highest required minimum version seen at
      // the last recompute.
      return PermissionHelper.getAppVersionCode() < this.requiredMinVersion;
   }

   public void removeServiceListener(ServiceStateListener listener)
   {
      synchronized (serviceListeners)
      {
         serviceListeners.remove(listener);
      }
   }

   public void addSlotIndexByName(int slotIndex, String slotName)
   {
      if (!slotIdsByName.containsKey(slotName))
      {
         slotIdsByName.put(slotName, slotIndex);
      }
   }

   public void removeEventListener(SlotEventListener listener)
   {
      synchronized (eventListeners)
      {
         eventListeners.remove(listener);
      }
   }

   public boolean hasHomeTab()
   {
      if (slots.size() > 0)
      {
         return slots.get(0).hasHomeTab();
      }
      return false;
   }

   public boolean isProvisioned()
   {
      if (slots.size() == 0)
      {
         return false;
      }
      return slots.get(0).getProvisioned();
   }

   public AccountSettings getSlot()
   {
      if (slots.size() == 0)
      {
         // Thrown when no slot is loaded; callers should check getSlotCount first.
         throw new IllegalStateException();
      }
      return slots.get(0);
   }

   public void removeSlotIndexByName(int slotIndex, String slotName)
   {
      Integer currentSlot = slotIdsByName.get(slotName);
      if (currentSlot != null && currentSlot.equals(slotIndex))
      {
         slotIdsByName.remove(slotName);
      }
   }

   public boolean isSimLockEnabled()
   {
      return this.simLocked;
   }

   public void setPushToken(String pushToken)
   {
      this.pushToken = pushToken;
   }

   public void refreshPushToken(Context context)
   {
      if (accountId != null && !accountId.isEmpty())
      {
         // Registration is queued only with a non-empty account id and while calls are not blocked
         // on every slot.
         if (!simLocked)
         {
            registerPushToken(context);
         }
      }
   }

   public void addStatusListener(StatusListener listener)
   {
      if (!statusListeners.contains(listener))
         statusListeners.add(listener);
   }

   public void addServiceListener(ServiceStateListener listener)
   {
      synchronized (serviceListeners)
      {
         if (!serviceListeners.contains(listener))
            serviceListeners.add(listener);
      }
   }

   public void removeConnectionListener(CallStateListener listener)
   {
      synchronized (connectionListeners)
      {
         connectionListeners.remove(listener);
      }
   }

   /**
    * Builds one notification entry per registered slot, only while the service is active.
    *
    * @param context App context used to load the icon and app name
    * @return List of entries for the registered slots
    */
   public List<SimLine> buildNotifications(Context context)
   {
      List<SimLine> notifications = new ArrayList<>();
      // Returns an empty list while no slot has an active registration, even if slots exist.
      if (this.active)
      {
         for (int i = 0; i < slots.size(); i++)
         {
            AccountSettings currentSlot = slots.valueAt(i);
            if (currentSlot != null &&
                currentSlot.getRegistrationActive())
            {
               SimLine notification =
                   new SimLine(
                       ContextCompat.getDrawable(context, DrawableIds.ic_launcher),
                       new SpannableString(context.getString(StringResourceIds.app_name)),
                       // Icon and name
                       -1,
                       // Notification ID
                       currentSlot.getAccountId(),
                       true
                   );
               notifications.add(notification);
            }
         }
      }

      return notifications;
   }

   /**
    * Announces the latest app version known by the slots when it is above the installed one.
    */
   public void applyMinLevel()
   {
      PermissionHelper.notifyNewVersion(this.latestVersion);
   }

   public AccountSettings getSlotAt(int slotIndex)
   {
      return slots.get(slotIndex);
   }

   public void removeStatusListener(StatusListener listener)
   {
      statusListeners.remove(listener);
   }

   /**
    * @return VoIP login state of the default slot, false without slots
    */
   public boolean isVoipLoginEnabled()
   {
      if (slots.size() == 0)
      {
         return false;
      }
      return slots.get(0).getVoipLoginEnabled();
   }

   public void addEventListener(SlotEventListener listener)
   {
      synchronized (eventListeners)
      {
         if (!eventListeners.contains(listener))
            eventListeners.add(listener);
      }
   }

   /**
    * Called when a slot reports a state change. Changes that may alter the aggregated state recompute it, and
    * every event of a provisioned slot is passed on to the event listeners.
    *
    * @param slotIndex The index of the slot known by the SimController
    * @param eventId   Id of the event
    * @param payload   Value associated with the event
    */
   @SuppressLint("SwitchIntDef")
   public void onSlotEvent(int slotIndex, int eventId, Object payload)
   {
      AccountSettings account = slots.get(slotIndex);
      // Events for a slot index not present in slots are dropped entirely, including the listener
      // fan-out.
      if (account != null)
      {
         switch (eventId)
         {
            case 22:
               // The payload must be an Integer here; any other type throws ClassCastException and
               // null throws NullPointerException on unboxing.
               int newLevel = (Integer) payload;
               int currentLevel = PermissionHelper.getAppVersionCode();
               if (currentLevel < newLevel)
               {
                  // The newer app version is announced with the reported level before
                  // latestVersion takes the new value.
                  PermissionHelper.notifyNewVersion(newLevel);
               }
               latestVersion = newLevel;
               break;

            case 16:
            case 21:
               // Events 16 and 21 carry a boolean compared against the aggregated active flag; a
               // recompute happens only when they differ, so a payload equal to the current flag
               // leaves all state untouched.
               boolean isConference = (boolean) payload;
               if (isConference != active)
               {
                  notifySimState();
               }
               break;

            case 23:
               int requiredMinVersion = (int) payload;
               if (this.requiredMinVersion != requiredMinVersion)
               {
                  // The field is recomputed from all slots, so the payload itself is never stored;
                  // the check below uses the recomputed value, which may differ from the payload.
                  notifySimState();
                  if (PermissionHelper.getAppVersionCode() < this.requiredMinVersion)
                  {
                     UniPhoneService service = UniPhoneService.getInstance();
                     if (service != null)
                     {
                        service.updateForegroundNotification(UniPhoneService.getEngineStatus());
                        service.clearSmsView();
                     }
                  }
               }
               break;

            case 9:
               // A non-empty value counts as an SMSC address being present
               String smscAddress = (String) payload;
               if ((smscAddress.length() > 0) != connected)
               {
                  notifySimState();
               }
               break;

            case 19:
               boolean isDataBlocked = (boolean) payload;
               if (isDataBlocked != dataEnabled)
               {
                  notifySimState();
               }
               break;

            case 17:
               boolean audioEnabled = (boolean) payload;
               // Compared against simLocked, which the recompute derives from isCallsBlocked on
               // every slot.
               if (audioEnabled != simLocked)
               {
                  notifySimState();
               }
               break;
         }

         // Events pass on to the event listeners only for a provisioned slot, and only after any
         // recompute above, so listeners see the aggregated flags already updated.
         if (account.getProvisioned())
         {
            synchronized (eventListeners)
            {
               for (SlotEventListener listener : eventListeners)
               {
                  listener.onSlotEvent(slotIndex, eventId, payload);
               }
            }
         }
      }
   }

   /**
    * Stores the account id and queues the push token registration.
    */
   public void setAccountAndRegister(Context context, String accountId)
   {
      setAccountId(context, accountId);
      // Called after the id is stored so the non-empty check in registerPushToken sees the new id.
      registerPushToken(context);
   }

   public boolean areOutgoingCallsAllowed()
   {
      if (slots.size() == 0)
      {
         return false;
      }
      return slots.get(0).getOutgoingCallsAllowed();
   }

   public void addConnectionListener(CallStateListener listener)
   {
      synchronized (connectionListeners)
      {
         if (!connectionListeners.contains(listener))
            connectionListeners.add(listener);
      }
   }

   /**
    * Clears the cached settings of a slot and notifies the service listeners.
    */
   public void resetSlot(int slotIndex)
   {
      AccountSettings slot = slots.get(slotIndex);
      if (slot != null)
      {
         slot.clearCache();

         // Raise an event of the slot state change
         notifySimState();

         synchronized (serviceListeners)
         {
            for (ServiceStateListener listener : serviceListeners)
            {
               listener.onRefresh();
            }
         }
      }
   }

   public boolean isVoipUsable()
   {
      if (slots.size() == 0)
      {
         return false;
      }
      return slots.get(0).isVoipUsable();
   }

   @Override
   public void onSlotUpdate(int slotIndex, boolean registered)
   {

   }

   public boolean isActive()
   {
      return this.active;
   }

   public int getSlotIndex(String slotKey)
   {
      Integer slotIndex = slotIdsByKey.get(slotKey);
      if (slotIndex != null)
      {
         return slotIndex;
      }
      return -1;
   }

   public boolean isConnected()
   {
      return this.connected;
   }

   /*
      Adds settings for a slot that is not known yet
    */
   public void addSlot(int slotIndex)
   {
      // A negative index from indexOfKey means the slot is not present; an existing slot is left
      // unchanged.
      int index = slots.indexOfKey(slotIndex);
      if (index < 0)
      {
         AccountSettings accountSettings = new AccountSettings(slotIndex);
         // append is cheapest when keys arrive in increasing order; SparseArray keeps keys sorted
         // either way.
         slots.append(slotIndex, accountSettings);
         // The listener is set after the slot is stored so an event it raises finds the slot in
         // slots.
         accountSettings.setListener(this);

         // Fire status changed event
         notifySimState();

         // Announces the level recomputed just above, which covers the new slot.
         PermissionHelper.notifyNewVersion(this.latestVersion);
      }
   }

   public List<SimLine> getActiveNotifications(Context context)
   {
      List<SimLine> notifications = new ArrayList<>();

      for (int i = 0; i < slots.size(); i++)
      {
         AccountSettings currentSlot = slots.valueAt(i);
         // Unlike buildNotifications, this lists every provisioned slot whether or not the service
         // is active.
         if (currentSlot != null &&
             currentSlot.getProvisioned())
         {

            SimLine notification =
                new SimLine(
                    ContextCompat.getDrawable(context, DrawableIds.ic_launcher),
                    new SpannableString(context.getString(StringResourceIds.app_name)),
                    // Icon and name
                    -1,
                    // Notification ID
                    currentSlot.getAccountId(),
                    true
                );
            notifications.add(notification);
         }
      }

      return notifications;
   }

   public boolean isRegistrationErrorEnabled()
   {
      // The setting lives in the default preferences; without the service to read them the
      // default applies.
      UniPhoneService service = UniPhoneService.getInstance();
      if (service == null)
      {
         return true;
      }
      return PreferenceManager.getDefaultSharedPreferences(service)
          .getBoolean("settings_show_registration_error", true);
   }

   public boolean hideMissedCallBadge(Context context)
   {
      return PreferenceManager.getDefaultSharedPreferences(context)
          .getBoolean("settings_hide_missed_call_badge", false);
   }

   public boolean isBadgeHidden(Context context)
   {
      return hideMissedCallBadge(context);
   }

   public boolean shouldShowNotification(Context context)
   {
      // Requires the data flag, and on tablets additionally that contacts permission is not
      // granted.
      return dataEnabled &&
          (!context.getResources().getBoolean(BoolResourceIds.IsTablet) ||
              !PermissionHelper.arePermissionsGranted(context, 1006));
   }

   public int countActiveSlots()
   {
      int count = 0;
      if (active)
      {
         for (int i = 0; i < slots.size(); i++)
         {
            AccountSettings currentSlot = slots.valueAt(i);
            if (currentSlot != null && currentSlot.getRegistrationActive())
            {
               count++;
            }
         }
      }
      return count;
   }

   public String getVoicemailNumber()
   {
      if (slots.size() > 0)
      {
         // Always return the default slot
         return slots.get(0).getVoicemailNumber();
      }

      return "";
   }

   public int getSlotIndexByName(String slotName)
   {
      Integer slotIndex = slotIdsByName.get(slotName);
      if (slotIndex != null)
      {
         return slotIndex;
      }
      return -1;
   }

   public String getPushToken()
   {
      return this.pushToken;
   }
}
