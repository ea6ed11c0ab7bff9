/*
 * Declares the controller that keeps per-slot account settings, folds their state into shared
 * flags such as active, connected and SIM lock, and tells each listener group when those flags
 * change. Because it extends SlotEventListener, it receives every slot's events through
 * onSlotEvent. Slot indexes can be looked up by key or by name, and each of these has its own add,
 * remove and get methods. In SimManager, single-slot queries such as isSimLocked and getSlot read
 * the slot at index 0.
 */
package app.settings;

import android.content.Context;

import app.permission.CallStateListener;
import app.permission.StatusListener;

import app.telephony.line.SimLine;

import java.util.List;

public interface SimController extends SlotEventListener
{
   boolean isSimActive();

   String getAccountId();

   boolean isSimLocked();

   int getSlotCount(); // Number of AccountSettings loaded

   /**
    * Removes the key only while it still maps to this slotIndex, so a late removal from a slot
    * that no longer owns the key leaves the newer mapping in place.
    */
   void removeSlotIndex(int slotIndex, String slotKey);

   /**
    * The first index stored for a key wins, and later adds for the same key are ignored.
    */
   void addSlotIndex(int slotIndex, String slotKey);

   void setAccountId(Context context, String sipAccountId);

   boolean needsUpgrade();

   void removeServiceListener(ServiceStateListener listener);

   void addSlotIndexByName(int slotIndex, String slotName);

   void removeEventListener(SlotEventListener listener);

   boolean hasHomeTab();

   boolean isProvisioned();

   /**
    * Returns the slot at index 0; SimManager throws IllegalStateException when there are no slots.
    */
   AccountSettings getSlot();

   void removeSlotIndexByName(int slotIndex, String slotName);

   boolean isSimLockEnabled();

   void setPushToken(String pushToken);

   void refreshPushToken(Context context);

   void addStatusListener(StatusListener listener);

   void addServiceListener(ServiceStateListener listener);

   void removeConnectionListener(CallStateListener listener);

   List<SimLine> buildNotifications(Context context);

   void applyMinLevel();

   AccountSettings getSlotAt(int slotIndex);

   void removeStatusListener(StatusListener listener);

   boolean isVoipLoginEnabled();

   void addEventListener(SlotEventListener listener);

   void setAccountAndRegister(Context context, String sipAddress);

   boolean areOutgoingCallsAllowed();

   void addConnectionListener(CallStateListener listener);

   /**
    * Unknown indexes are ignored; otherwise the aggregated state is recomputed before listeners
    * get onRefresh.
    */
   void resetSlot(int slotIndex);

   boolean isVoipUsable();

   void onSlotUpdate(int slotIndex, boolean registered);

   boolean isActive();

   /**
    * Returns -1 when the key is unknown.
    */
   int getSlotIndex(String slotKey);

   boolean isConnected(); // One or more accounts have an SMSC address

   void addSlot(int slotIndex);

   List<SimLine> getActiveNotifications(Context context);

   boolean shouldShowNotification(Context context);

   int countActiveSlots();

   String getVoicemailNumber();

   int getSlotIndexByName(String slotName);

   String getPushToken();

   /**
    * Whether the VoIP registration error is shown to the user (preference
    * "settings_show_registration_error", default true).
    */
   boolean isRegistrationErrorEnabled();

   /**
    * Whether missed calls are left out of the badge (preference "settings_hide_missed_call_badge",
    * default false).
    */
   boolean hideMissedCallBadge(Context context);

   /**
    * Same setting as hideMissedCallBadge.
    */
   boolean isBadgeHidden(Context context);
}
