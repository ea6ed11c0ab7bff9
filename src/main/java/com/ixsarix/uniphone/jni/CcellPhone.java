/*
 * Bridges native call control to the Android cell line. Native code calls these static methods to
 * place, drop and query cellular calls. The Java onCellPhoneCallState overload turns state reports
 * (1 active, 4 dialing, 7 idle, 8 incoming) into changes on one shared CellCall, then forwards
 * each change with a call id to the native overload. Line queries go through the UniPhoneService
 * singleton's TelephonyApi and fall back to defaults when the service is absent or a
 * SecurityException occurs. A second path intercepts a cell call, ends it and redials the stored
 * number through Cphone, and flags divert the next dialing or active report into that redial.
 */
package com.ixsarix.uniphone.jni;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.telephony.CellPhoneLineNotifier;
import app.telephony.TelephonyApi;

import app.platform.DeviceChecks;
import app.platform.InterceptDelay;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.CallIds;
import com.ixsarix.uniphone.wrappers.CcellPhoneCallId;

public class CcellPhone
{
	private static final String LOG_TAG = "CcellPhone";
	/**
	 * Native receiver of each state change that the Java overload of the same name forwards, keyed
	 * by the tracked call's id.
	 */
	public static native void onCellPhoneCallState (CcellPhoneCallId nCallId, int nCallState);
	public static native void onCellPhoneLineState (int nLineState);

	private static final int SIGNAL_NO_SIGNAL = 0;
	/**
	 * Milliseconds before a dialing call with no further change is forced to idle; also the delay
	 * of the intercept fallback in redirectInterceptedCallToVoip.
	 */
	private static final int WAIT_FOR_CALL_TO_BECOME_ACTIVE = 5000;
	/**
	 * Last issued call id; addNewCall increments it for each new call, so the first call gets 1.
	 */
	private static int s_nCallId;
	/**
	 * The only call tracked; null until the first call is added, then reused for every later call
	 * with a fresh id.
	 */
	private static CellCall s_CellCall;
	/**
	 * Armed only when an intercepted call's redial is deferred; redirectCallToVoip acts only while
	 * it is set and clears it after one redial.
	 */
	private static boolean s_bSuppressNotificationsAndRedirect;
	/**
	 * Set when a call is intercepted; while set, dialing and active reports go to
	 * redirectCallToVoip instead of being tracked, and incoming or idle reports clear it.
	 */
	private static boolean s_bSuppressNotificationsForNextOutgoingCall;
	/**
	 * Number and display name of the last intercepted call, redialled through Cphone.dialCall.
	 */
	private static String s_sSuppressedCallNumber = "";
	private static String s_sSuppressedCallName = "";
	/**
	 * Created by the first makeCall that posts a timeout and reused after that, so removeCallbacks
	 * in onCellPhoneCallState cancels the pending instance.
	 */
	private static OnCellPhoneCallStateIdleRunnable s_OnCellPhoneCallStateIdleRunnable;

	/**
	 * Milliseconds the calling thread sleeps between ending a call and redialling, on devices that
	 * InterceptDelay or DeviceChecks flag.
	 */
	private static final int CANCEL_INTERCEPTED_CALL_THREAD_SLEEP = 750;
	
	/**
	 * Only asks the line manager to refresh its lines; a SecurityException is logged and nothing
	 * else happens.
	 */
	public static void answerCall()
	{
		UniPhoneLog.d(LOG_TAG, "answerCall");
		UniPhoneService inst = UniPhoneService.getInstance();
		
		if (inst != null) {
			try {
				TelephonyApi api = inst.getLineManager();
				
				api.refreshLines();
			}  catch (SecurityException e) {
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
		}
	}

	public static void dropCall(CcellPhoneCallId nCallId)
	{
		UniPhoneLog.d(LOG_TAG, "dropCall: " + nCallId.getCallId());
		UniPhoneService inst = UniPhoneService.getInstance();
		
		if (inst != null) {
			TelephonyApi api = inst.getLineManager();
			
			api.endCall();
		}
		// A call still dialing is reported idle locally, even when the service is missing; this
		// also cancels the pending dialing timeout and clears the intercept flag.
		if ((s_CellCall != null) && (s_CellCall.isDialing()))
		{
			UniPhoneLog.d(LOG_TAG, "CellCall is Dialing so go to idle directly!");
			// 7 = idle
			onCellPhoneCallState(7, "");
		}
	}

	/**
	 * Returns an empty CallIds unless the id matches the tracked call; then it carries that call's
	 * number and an empty second value.
	 */
	public static CallIds getCallIds(CcellPhoneCallId nCallId)
	{
		CallIds aCallIds = new CallIds();
		if ((s_CellCall != null) && (s_CellCall.hasCallId(nCallId)))
		{
			UniPhoneLog.d(LOG_TAG, "CcellPhoneCallId matched the current call");
			aCallIds = new CallIds(s_CellCall.getNumber(), "");
		}
		return aCallIds;
	}

	@SuppressLint("MissingPermission")
	public static String getCurrentOperator()
	{
		// Stays empty when the service is missing or reading the network name throws
		// SecurityException.
		String sNetworkOperator = "";
		UniPhoneService inst = UniPhoneService.getInstance();

		if (inst != null) {
            try {
				TelephonyApi api = inst.getLineManager();
				sNetworkOperator = api.getNetworkName();
			} catch (SecurityException e) {
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
		}
		return sNetworkOperator;
	}

    @SuppressLint("MissingPermission")
	public static String getImei() {
        // The stored provisioning value wins. Only when it is empty and the device runs below
        // Android 10 (API 29) does the line manager's getPhoneNumber supply the result, and only
        // with the permissions granted.
        String imei = SettingsStore.getInstance().getSlot().getProvisioningImei();
        if (imei.isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            UniPhoneService inst = UniPhoneService.getInstance();
            if (inst != null && PermissionHelper.arePermissionsGranted(inst, 1009)) {
                try {
                    TelephonyApi api = inst.getLineManager();
                    imei = api.getPhoneNumber();
                } catch (SecurityException e) {
                    UniPhoneLog.e(LOG_TAG, e.getMessage());
                }
            }
        }
        return imei;
    }

	@SuppressLint("MissingPermission")
	public static String getPhoneNumber()
	{
		// Empty unless the service exists and the permissions are granted; otherwise the line
		// manager's default line name.
		String sLineNumber = "";
		UniPhoneService inst = UniPhoneService.getInstance();

		if (inst != null && PermissionHelper.arePermissionsGranted(inst, 1009)) {
            try {
                TelephonyApi api = inst.getLineManager();
                sLineNumber = api.getDefaultLineName();
            } catch (SecurityException e) {
                UniPhoneLog.e(LOG_TAG, e.getMessage());
            }
        }
		return sLineNumber;
	}

	public static int getSignalLevel()
	{
		// Returns the signal strength from the notifier as the signal level; SIGNAL_NO_SIGNAL (0) is
		// not used here.
		return CellPhoneLineNotifier.getSignalStrength();
	}
	
	public static void holdCall(CcellPhoneCallId nCallId)
	{

	}

	public static boolean isHoldSupported()
	{
		return false;
	}
	
	public static boolean isIdle()
	{
		// True when no call has been tracked yet or the tracked call is in state 7.
		return ((s_CellCall == null) || (s_CellCall.isIdle()));  
	}

	public static boolean isMicMuted()
	{
		// False when the service is missing; otherwise mirrors the audio controller's microphone
		// mute flag.
		boolean isGsmHold = false;
		UniPhoneService uniPhoneService = UniPhoneService.getInstance();
		if (uniPhoneService != null) {
			isGsmHold = uniPhoneService.getAudioController().isMicMuted();
		}
		return isGsmHold;
	}

	public static boolean isOutgoingCall(CcellPhoneCallId nCallId)
	{
		// Defaults to outgoing when no call is tracked or the id belongs to another call.
		boolean bOutgoing = true;
		if ((s_CellCall != null) && (s_CellCall.hasCallId(nCallId)))
		{
			bOutgoing = s_CellCall.isOutgoing();
		}
		return bOutgoing;		
	}

	public static boolean isRegistered()
	{
		// Registration here means only that the service exists and the line manager reports a SIM.
		boolean isReg = false;
		UniPhoneService inst = UniPhoneService.getInstance();
		if (inst != null) {
			TelephonyApi api = inst.getLineManager();

			if (api.isSimPresent()) {
				isReg = true;
			}
		}
		UniPhoneLog.d(LOG_TAG, "isRegistered: " + isReg);
		return isReg;
	}

	public static boolean isRegisteredRoaming()
	{
		boolean isRoaming = false;
		UniPhoneService inst = UniPhoneService.getInstance();

		if (inst != null) {
			// Checks registration first, so a missing SIM yields false without calling
			// onSimChanged.
			if (isRegistered()) {
				TelephonyApi api = inst.getLineManager();

				isRoaming = api.onSimChanged();
			}
		}
		UniPhoneLog.d(LOG_TAG, "isRegisterRoaming: " + isRoaming);
		return isRoaming;
	}

	public static boolean isRejectedCallShownAsAnswered()
	{
		return InterceptDelay.isRejectedCallShownAsAnswered(UniPhoneService.getInstance());
	}

	public static boolean isSosNumber(String aPhoneNumber)
	{
		boolean bIsSos = false;

		// Returns false without any check when the device check disables SOS detection.
		if (DeviceChecks.isSosCheckEnabled())
		{
			try
			{
				if (FeatureManager.hasSpecialCustomization())
				{
					// Strips the country prefix, so "+48112" and "0048112" both parse to 112 and
					// match the list below.
					if (aPhoneNumber.startsWith("+48")) {
						aPhoneNumber = aPhoneNumber.substring(3);
					}
					else if (aPhoneNumber.startsWith("0048")) {
						aPhoneNumber = aPhoneNumber.substring(4);
					}
					// Input that does not parse as an int, for example one containing spaces or
					// too large for an int, throws here, and the method returns false without the
					// platform check.
					int nNumber = Integer.parseInt(aPhoneNumber);

					// Fixed numbers and ranges count as SOS; for example, 985 falls in 984..987
					// and 19500 in 19000..19999, so both are true. Any other number goes to the
					// platform emergency check with the stripped text.
					if ((nNumber == 112) || (nNumber == 911) || (nNumber == 989)
							|| (nNumber >= 984) && (nNumber <= 987)
							|| (nNumber >= 991) && (nNumber <= 999)
							|| (nNumber >= 19000) && (nNumber <= 19999)
							|| (nNumber == 601100100) || (nNumber == 601100300))
					{
						bIsSos = true;
					}
					else
					{
						bIsSos = PhoneNumberUtils.isEmergencyNumber(aPhoneNumber);
					}
				}
				else if (FeatureManager.isCustomization12())
				{
					// Same scheme with the +358 and 00358 prefixes, so "+358116117" parses to
					// 116117 and matches.
					if (aPhoneNumber.startsWith("+358")) {
						aPhoneNumber = aPhoneNumber.substring(4);
					}
					else if (aPhoneNumber.startsWith("00358")) {
						aPhoneNumber = aPhoneNumber.substring(5);
					}
					int nNumber = Integer.parseInt(aPhoneNumber);

					if ((nNumber == 112) || (nNumber == 911) || (nNumber == 116000)
							|| (nNumber == 116006) || (nNumber == 116111) || (nNumber == 116117)
							|| (nNumber == 116123))
					{
						bIsSos = true;
					}
					else
					{
						bIsSos = PhoneNumberUtils.isEmergencyNumber(aPhoneNumber);
					}
				}
				else
				{
					bIsSos = PhoneNumberUtils.isEmergencyNumber(aPhoneNumber);
				}
			}
			catch (NumberFormatException e)
			{

			}
		}
		// Logs the number after any prefix stripping.
		UniPhoneLog.d(LOG_TAG, "isSosNumber " + aPhoneNumber + ": " + bIsSos);
		return bIsSos;
	}

	public static boolean isVoipCallOnHoldSupportedDuringCellCall()
	{
		return InterceptDelay.isVoipHoldSupportedDuringCellCall();
	}

	public static void makeCall(String aPhoneNumber)
	{
		UniPhoneLog.d(LOG_TAG, "makeCall " + aPhoneNumber);
		UniPhoneService inst = UniPhoneService.getInstance();

		if (inst != null) {
			// Emergency numbers skip the dialing report and timeout, but every number is still
			// handed to placeCall when the service exists.
			if (!PhoneNumberUtils.isEmergencyNumber(aPhoneNumber))
			{
				boolean simCardPresent = inst.getLineManager().isSimPresent();
				if (simCardPresent)
				{
					// 4 = dialing
					onCellPhoneCallState(4, aPhoneNumber);
					// If no non-dialing change on the tracked call arrives within 5000 ms of the
					// dialing report, the runnable reports idle.
					if (s_OnCellPhoneCallStateIdleRunnable == null) {
						s_OnCellPhoneCallStateIdleRunnable = new OnCellPhoneCallStateIdleRunnable();
					}
					inst.getHandler().postDelayed(s_OnCellPhoneCallStateIdleRunnable, WAIT_FOR_CALL_TO_BECOME_ACTIVE);
				}
			}
			inst.placeCall(aPhoneNumber);
		}
		// Emergency numbers are reported idle right away, even when the service is missing.
		if (PhoneNumberUtils.isEmergencyNumber(aPhoneNumber))
		{
			// 7 = idle
			onCellPhoneCallState(7, aPhoneNumber);
		}
	}

	public static void muteMic(boolean bMute)
	{
		UniPhoneLog.d(LOG_TAG, "muteMic " + bMute);
	}

	// Call states: 1 = active, 4 = dialing, 7 = idle, 8 = incoming
	public static void onCellPhoneCallState(int aCcellPhoneCallStateVal, String aPhoneNumber)
	{
		// Stays null when a report creates or changes nothing, such as incoming or dialing while a
		// call is tracked, or a repeat of the current state; then nothing is forwarded to native
		// code.
		CellCall pCellCall = null;

		if (aCcellPhoneCallStateVal == 8)
		{
			UniPhoneLog.d(LOG_TAG, "eCellPhoneCallStateIncoming");
			// An incoming call ends any pending intercept diversion.
			s_bSuppressNotificationsForNextOutgoingCall = false;
			if (isIdle()) {
				pCellCall = addNewCall(aCcellPhoneCallStateVal);
				if (pCellCall != null) {
					pCellCall.setNumber(aPhoneNumber);
				}
			}
		}
		else if (aCcellPhoneCallStateVal == 4)
		{
			UniPhoneLog.d(LOG_TAG, "eCellPhoneCallStateDialing");
			// While an intercept is pending, the dialing report is not tracked; redirectCallToVoip
			// ends the call and redials only if the deferred redial was armed.
			if (s_bSuppressNotificationsForNextOutgoingCall) {
				redirectCallToVoip();
			} else {
				if (isIdle()) {
					pCellCall = addNewCall(aCcellPhoneCallStateVal);
					if (pCellCall != null) {
						pCellCall.setNumber(aPhoneNumber);
					}
				}
			}
		}
		else if (aCcellPhoneCallStateVal == 1)
		{
			UniPhoneLog.d(LOG_TAG, "eCellPhoneCallStateActive");
			if (!s_bSuppressNotificationsForNextOutgoingCall) {
				// An active report with no tracked call creates one and first forwards dialing for
				// the new id, so native code sees 4 and then 1 for that call.
				if (isIdle()) {
					pCellCall = addNewCall(aCcellPhoneCallStateVal);
					onCellPhoneCallState(pCellCall.getCallId(), 4);
				} else {
					// Returns null if the call is already active, which drops the duplicate
					// report.
					pCellCall = updateCallState(aCcellPhoneCallStateVal);
				}
			} else {
				redirectCallToVoip();
			}
		}
		else if (aCcellPhoneCallStateVal == 7)
		{
			UniPhoneLog.d(LOG_TAG, "eCellPhoneCallStateIdle");
			// Idle clears the diversion flag; updateCallState returns null when no call is tracked
			// or it is already idle, so repeated idle reports are forwarded once.
			s_bSuppressNotificationsForNextOutgoingCall = false;
			pCellCall = updateCallState(aCcellPhoneCallStateVal);
		}
		else
		{
			UniPhoneLog.d(LOG_TAG, "Unknown call state: " + aCcellPhoneCallStateVal);
		}

		if (pCellCall != null)
		{
			// Any forwarded state other than dialing cancels the dialing timeout posted by
			// makeCall.
			if (aCcellPhoneCallStateVal != 4)
			{
				if (s_OnCellPhoneCallStateIdleRunnable != null) {
					UniPhoneService inst = UniPhoneService.getInstance();

					if (inst != null) {
						inst.getHandler().removeCallbacks(s_OnCellPhoneCallStateIdleRunnable);
					}
				}
			}
			CcellPhoneCallId pCcellPhoneCallId = pCellCall.getCallId();    		
			
			onCellPhoneCallState(pCcellPhoneCallId, aCcellPhoneCallStateVal);
		}
	}

	/**
	 * Forces idle through the Java overload, as if the line had reported it, when makeCall's post
	 * is not cancelled in time.
	 */
	private static class OnCellPhoneCallStateIdleRunnable implements Runnable
	{
		@Override
		public void run()
		{
			onCellPhoneCallState(7, "");
		}
	}

	/**
	 * Performs a deferred intercept redial at most once per arming. It ends the current call, may
	 * sleep 750 ms on the calling thread, dials the stored number and name through
	 * Cphone.dialCall, then disarms. It is reached from dialing or active reports during an
	 * intercept and from the 5000 ms timeout; whichever comes later finds the flag cleared and
	 * does nothing.
	 */
	private static void redirectCallToVoip()
	{
		UniPhoneService inst = UniPhoneService.getInstance();

		if (inst != null) {
			if (s_bSuppressNotificationsAndRedirect) {
				TelephonyApi api = inst.getLineManager();
				UniPhoneLog.d(LOG_TAG, "Ending Call with Huawei Patch");
				api.endCall();
				if (InterceptDelay.isEndCallDelayRequired())
				{
					try
					{
						Thread.sleep(CANCEL_INTERCEPTED_CALL_THREAD_SLEEP);
					}
					catch (Exception e)
					{
						UniPhoneLog.d(LOG_TAG, "Failed to sleep a while or thread interrupted");
					}
				}
				UniPhoneLog.d(LOG_TAG, "Dialing with Huawei Patch: " + s_sSuppressedCallName + " " + s_sSuppressedCallNumber);
				Cphone.dialCall(inst, s_sSuppressedCallNumber, s_sSuppressedCallName, "", false);
				s_bSuppressNotificationsAndRedirect = false;
			}
		}
	}

	/**
	 * Stores the target and sets the diversion flag before touching the line, so dialing or active
	 * reports arriving during the redial are diverted rather than tracked.
	 */
	public static void redirectInterceptedCallToVoip(String aPhoneNumber, String aPhoneName)
	{
		UniPhoneLog.d(LOG_TAG, "redirectInterceptedCallToVoip");

		s_bSuppressNotificationsForNextOutgoingCall = true;
		s_sSuppressedCallNumber = aPhoneNumber;
		s_sSuppressedCallName = aPhoneName;

		UniPhoneService inst = UniPhoneService.getInstance();

		if (inst != null) {
			try {
				UniPhoneLog.d(LOG_TAG, "Ending Call with Huawei Patch");
				TelephonyApi api = inst.getLineManager();

				// A non-idle line is ended and redialled at once, with a 750 ms pause between the
				// two when InterceptDelay requires it.
				if (api.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					api.endCall();
					if (InterceptDelay.isEndCallDelayRequired()) {
						try {
							Thread.sleep(CANCEL_INTERCEPTED_CALL_THREAD_SLEEP);
						} catch (Exception e) {
							UniPhoneLog.d(LOG_TAG, "Failed to sleep a while or thread interrupted");
						}
					}
					UniPhoneLog.d(LOG_TAG, "Dialing with Huawei Patch: " + s_sSuppressedCallName + " " + s_sSuppressedCallNumber);
					Cphone.dialCall(inst, s_sSuppressedCallNumber, s_sSuppressedCallName, "", false);
				} else {
					// On an idle line with the end-call delay, the redial is either immediate or
					// armed for redirectCallToVoip; a dialing or active report can trigger an
					// armed redial before the timeout does.
					if (InterceptDelay.isEndCallDelayRequired()) {
						if (!inst.isDialingQueryRequired())
						{
							// Dialing is deferred until the timeout below fires
							s_bSuppressNotificationsAndRedirect = true;
						}
						else
						{
							Cphone.dialCall(inst, s_sSuppressedCallNumber, s_sSuppressedCallName, "", false);
						}
					} else {
						// The 750 ms pause here applies only when both the device dial delay and
						// the dialing query are required.
						if (DeviceChecks.isDialDelayRequired() && inst.isDialingQueryRequired())
						{
							try
							{
								Thread.sleep(CANCEL_INTERCEPTED_CALL_THREAD_SLEEP);
							}
							catch (Exception e)
							{
								UniPhoneLog.d(LOG_TAG, "Failed to sleep a while or thread interrupted");
							}
						}
						Cphone.dialCall(inst, s_sSuppressedCallNumber, s_sSuppressedCallName, "", false);
					}
				}
				// This main-looper fallback is posted 5000 ms ahead in every branch, but it
				// redials only if the deferred redial is still armed.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						UniPhoneLog.d(LOG_TAG, "Huawei Patch Timed out");
						redirectCallToVoip();
					}
				}, WAIT_FOR_CALL_TO_BECOME_ACTIVE);
			} catch (SecurityException e) {
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Returns the tracked call only when its state actually changed; no call or a repeated state
	 * gives null, which is how duplicate reports are filtered.
	 */
	private static CellCall updateCallState(int aCallState)
	{
		CellCall pCall;
		CellCall pRet = null;

		pCall = s_CellCall;
		if ((pCall != null) && (pCall.getCallState() != aCallState))
		{
			pCall.setCallState(aCallState);
			pRet = s_CellCall;
		}
		return pRet;
	}

	/**
	 * Reuses the single CellCall, giving it a new id and state; never returns null.
	 */
	private static CellCall addNewCall(int aCcellPhoneCallStateVal)
	{
		if (s_CellCall == null) {
			s_CellCall = new CellCall();
		}
		// Starting from 0, the first id is 1; after Integer.MAX_VALUE the counter wraps to
		// negative ids, and on reaching 0 from -1 it skips to 1.
		s_nCallId++;
		// 0 is never used as a call id
		if (s_nCallId == 0) {
			s_nCallId++;
		}
		CcellPhoneCallId pCcellPhoneCallId = new CcellPhoneCallId(s_nCallId);
		s_CellCall.setCallId(pCcellPhoneCallId);
		s_CellCall.setCallState(aCcellPhoneCallStateVal);
		CellCall pRet = s_CellCall;
		return pRet;
	}
	
	public static void sendDtmf(String aKeys)
	{

	}
	
	public static void transferCall(String aPhoneNumber)
	{

	}

	public static void unholdCall()
	{

	}
}
