/*
 * Static callbacks that turn call, registration, signal and handover changes into
 * PhoneHandlerEvent objects and post them as message objects to the Handler stored by initialize.
 * Each event's handleEvent later forwards its captured arguments to one CallQueue method. Outside
 * dual mode, many call-state callbacks do not show a cell call: they redirect to the remaining
 * VoIP call or to the idle state. Failure callbacks map the negative PHONE_RES_* codes to
 * StringResourceIds messages, and call failures also schedule a tone. The shared static state is
 * serviceHandler and the one-shot ignoreOnce flag, both set in initialize, so initialize must run
 * before any callback can post.
 */
package com.ixsarix.uniphone.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.settings.SimController;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.event.PhoneHandlerEvent;
import com.ixsarix.uniphone.phone.CallQueue;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import registrar.PhoneRegistrar;

public class CphoneView
{
	private static final String LOG_TAG = "CphoneView";

	/**
	 * Set by initialize and cleared by uninitialize. Every method that posts an event checks this
	 * for null first, so callbacks outside that window post nothing, although some still log or
	 * update VoIP readiness.
	 */
	private static Handler serviceHandler = null;

	private static final int INT_MIN = Integer.MIN_VALUE;

	/**
	 * These three values are passed as the second argument of CallQueue.handleFailedResult: 0 from
	 * the call-failed event, 1 from the registration-failed event and 2 from the
	 * registration-status event.
	 */
	public static final int CALL_FAILED_RESULT_TYPE = 0;
	public static final int REGISTRATION_FAILED_RESULT_TYPE = 1;
	public static final int REGISTRATION_STATUS_RESULT_TYPE = 2;

	/**
	 * Success and status codes run from 0 to 10 and are never negative. Every failure code below
	 * is this minimum value plus a small offset, so the two groups cannot collide.
	 */
	public static final int PHONE_RES_FAILED = Integer.MIN_VALUE;
	public static final int PHONE_RES_OK = 0;
	public static final int PHONE_RES_HO2CELL_COMPLETED = 1;
	public static final int PHONE_RES_HO2VOIP_COMPLETED = 2;
	public static final int PHONE_RES_PROVISIONED = 3;
	public static final int PHONE_RES_UNPROVISIONED = 4;
	public static final int PHONE_RES_UNREGISTERED = 5;
	public static final int PHONE_RES_WISPR_SUCCEEDED = 6;
	public static final int PHONE_RES_WISPR_LOGIN_PROGRESS = 7;
	public static final int PHONE_RES_AP_CHANGED = 8;
	public static final int PHONE_RES_WIFI_NORMAL = 9;
	public static final int PHONE_RES_WIFI_HOTSPOT = 10;

	/**
	 * Each failure code is PHONE_RES_FAILED plus 1 to 22, so all of them are negative. For
	 * example, BUSY is -2147483648 + 5 = -2147483643. Adding offsets this small to the minimum int
	 * cannot overflow.
	 */
	public static final int PHONE_RES_ACCESS_DENIED = PHONE_RES_FAILED + 1;
	public static final int PHONE_RES_BAD_NETWORK = PHONE_RES_FAILED + 2;
	public static final int PHONE_RES_BAD_VOIP_SETTINGS = PHONE_RES_FAILED + 3;
	public static final int PHONE_RES_BAD_WIFI_SIGNAL = PHONE_RES_FAILED + 4;
	public static final int PHONE_RES_BUSY = PHONE_RES_FAILED + 5;
	public static final int PHONE_RES_CONNECTION_BLOCKED = PHONE_RES_FAILED + 6;
	public static final int PHONE_RES_CONNECTION_LOST = PHONE_RES_FAILED + 7;
	public static final int PHONE_RES_FORBIDDEN = PHONE_RES_FAILED + 8;
	public static final int PHONE_RES_HOLD_AND_ANSWER_NOT_SUPPORTED =
		PHONE_RES_FAILED + 9;
	public static final int PHONE_RES_NETWORK_LOST = PHONE_RES_FAILED + 10;
	public static final int PHONE_RES_NO_IP_ADDRESS = PHONE_RES_FAILED + 11;
	public static final int PHONE_RES_NO_SIP_PROXY = PHONE_RES_FAILED + 12;
	public static final int PHONE_RES_NUMBER_NOT_FOUND = PHONE_RES_FAILED + 13;
	public static final int PHONE_RES_PAYMENT_REQUIRED = PHONE_RES_FAILED + 14;
	public static final int PHONE_RES_TIMEOUT = PHONE_RES_FAILED + 15;
	public static final int PHONE_RES_WISPR_AUTHENTICATION_FAILED =
		PHONE_RES_FAILED + 16;
	public static final int PHONE_RES_WISPR_FAILED =
		PHONE_RES_FAILED + 17;
	public static final int PHONE_RES_REGISTRATION_NOT_ALLOWED =
		PHONE_RES_FAILED + 18;
	public static final int PHONE_RES_DIAL_WITHOUT_REGISTRATION_NOT_ALLOWED =
		PHONE_RES_FAILED + 19;
	public static final int PHONE_RES_SERVICE_UNAVAILABLE =
		PHONE_RES_FAILED + 20;
	public static final int PHONE_RES_RECONNECTING =
		PHONE_RES_FAILED + 21;
	public static final int PHONE_RES_RECONNECTED =
		PHONE_RES_FAILED + 22;

	private static final int WAIT_FOR_UI_SLEEP = 100;
	private static final int WAIT_FOR_UI_TIMEOUT = 3000;

	/**
	 * Duration in milliseconds passed to ToneGenerator.startTone when setCallFailed plays its
	 * failure tone.
	 */
	private static final int FAILURE_TONE_LENGTH = 5000;

	/**
	 * Seeded by initialize and read only in the PHONE_RES_NO_IP_ADDRESS branch of
	 * setVoipRegistrationFailed. That branch clears it, so it suppresses the message at most once
	 * per initialize.
	 */
	private static boolean ignoreOnce = false;

	/**************************** P U B L I C **********************************/

	public static void initialize(final Context aService, Handler aHandler)
	{
		// From here on, every posting method sends to this handler. The context argument is not
		// stored.
		serviceHandler = aHandler;

		final SimController settingsStore = SettingsStore.getInstance();
		// The flag is taken from the current slot's isCallsBlocked. When it is true, the first
		// no-IP-address registration failure is reported with message id 0.
		ignoreOnce = settingsStore.getSlot().isCallsBlocked();
	}

	public static void uninitialize()
	{
		// After this, posting methods drop their events, but methods that call onVoipPhoneReady
		// still notify the service and registrar.
		serviceHandler = null;
	}

	public static void onMicMuteEvent()
	{
	}

	/**
	 * Does nothing in dual mode. Otherwise it passes the flag to the line manager's
	 * setAirplaneMode. A SecurityException from that call is logged and swallowed, so callers
	 * continue.
	 */
	private static void enablePhoneStateEvents(final boolean enable)
	{
		if (false == FeatureManager.isDualMode())
		{
			final UniPhoneService uniPhoneService =
					UniPhoneService.getInstance();
			if (uniPhoneService != null)
			{
				try
				{
					uniPhoneService.getLineManager().setAirplaneMode(enable);
				}
				catch (SecurityException e)
				{
					UniPhoneLog.e(LOG_TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Called by setCallsNotReady, setIdlePhoneStatus and setCallsIdle before they post, so it runs
	 * even when serviceHandler is null. When there is no service instance, nothing happens at all.
	 */
	@SuppressLint("MissingPermission")
	private static void onVoipPhoneReady(boolean isReady)
	{
		final UniPhoneService uniPhoneService =
				UniPhoneService.getInstance();
		if (null != uniPhoneService)
		{
			try
			{
				// If arePermissionsGranted fails for 1009, false is passed whatever isReady is.
				// Only the granted case forwards the caller's flag.
				if (PermissionHelper.arePermissionsGranted(uniPhoneService, 1009))
				{
					enablePhoneStateEvents(isReady);
				}
				else
				{
					enablePhoneStateEvents(false);
				}
			}
			catch (SecurityException e)
			{
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}

			// The registrar is told the caller's readiness regardless of the permission outcome
			// above, and always after the line-manager step.
			PhoneRegistrar phoneRegistrar =
					uniPhoneService.getWakeLockManager();
			if (null != phoneRegistrar)
			{
				if (isReady)
				{
					phoneRegistrar.onVoipReady();
				}
				else
				{
					phoneRegistrar.onVoipNotReady();
				}
			}
		}
	}

	public static void keepInForeground(boolean aKeepInForeground)
	{
	}

	public static boolean isInForeground()
	{
		return false;
	}

	/**
	 * Delegates straight to the service. When no service instance exists, 0 is returned without
	 * consulting anything else.
	 */
	public static int queryDialingLine(final String aContact,
			final String aContactName)
	{
		final UniPhoneService uniPhoneService =
				UniPhoneService.getInstance();

		if (uniPhoneService != null)
		{
			return uniPhoneService.queryDialingLine(aContact, aContactName);
		}

		return 0;
	}

	/**
	 * Unlike setCallIncoming, this posts without any cell-call or dual-mode filtering. The event
	 * calls CallQueue.onCallWaiting with all four ids and the info.
	 */
	public static void startIncomingRinging(
			final CcallId aCallId,
			final CcallInfo aCallInfo,
			final CcallId aActiveCallId,
			final CcallId aOnHoldCallId)
	{
		if (null != serviceHandler)
		{
			serviceHandler.obtainMessage(
				0, createStartIncomingRingingPhoneViewEvent(
				   aCallId, aCallInfo, aActiveCallId, aOnHoldCallId)).sendToTarget();
			UniPhoneLog.d(LOG_TAG, "startIncomingRinging");
		}
	}

	/**
	 * Posts an event that calls CallQueue.onCallRemoved for the given id. It logs only when the
	 * event is actually posted.
	 */
	public static void stopIncomingRinging(final CcallId aCcallId)
	{
		if (null != serviceHandler)
		{
			serviceHandler.obtainMessage(
				0, createStopIncomingRingingPhoneViewEvent(
				   aCcallId)).sendToTarget();

			UniPhoneLog.d(LOG_TAG, "stopIncomingRinging");
		}
	}

	public static void startOutgoingRinging(
			final CcallId aCallId,
			final CcallId aActiveCallId)
	{
	}

	public static void stopOutgoingRinging(final CcallId aCcallId)
	{
		// Only logs; no event is posted and serviceHandler is not consulted.
		UniPhoneLog.d(LOG_TAG, "stopOutgoingRinging ignored");
	}

	/**
	 * Forwards both readings unchanged to CallQueue.updateSignal through the handler. Nothing is
	 * logged, because this may be called often.
	 */
	public static void onSignalLevels(final Crssi aRssi, final CcellPhoneSignal aCellPhoneSignal)
	{
		if (serviceHandler != null)
		{
			serviceHandler.obtainMessage(
					0, createOnSignalLevelsPhoneViewEvent(
							aRssi, aCellPhoneSignal)).sendToTarget();
		}
	}

	public static void setWlanIp(final String aWlanIpAddress)
	{
	}

	/**
	 * Posts the event from createEnableHandoverPhoneViewEvent with the two flags in the same order
	 * they were received.
	 */
	public static void enableHandover(boolean aShouldHandoverToCell, boolean aConnectInVoip)
	{
		if (serviceHandler != null)
		{
			serviceHandler.obtainMessage(
					0, createEnableHandoverPhoneViewEvent(
							aShouldHandoverToCell, aConnectInVoip)).sendToTarget();
		}
	}

	/**
	 * Logs an error on every call, then still posts an event that calls CallQueue.clearVoipActive,
	 * followed by a debug log.
	 */
	@Deprecated
	public static void onHandoverToCell()
	{
		if (serviceHandler != null)
		{
			UniPhoneLog.e(LOG_TAG, "onHandOverToCell() functionality is deprecated, new implementation required!");
			serviceHandler.obtainMessage(
					0, createOnHandoverToCellPhoneViewEvent(
							)).sendToTarget();

			UniPhoneLog.d(LOG_TAG, "onHandoverToCell");
		}
	}

	public static void setCallIncoming(
			final CcallId aCallId,
			final CcallInfo aCallInfo,
			final CcallId aActiveCallId,
			final CcallInfo aActiveCallInfo,
			final CcallId aOnHoldCallId,
			final CcallInfo aOnHoldCallInfo)
	{
		/*
		 * Without dual mode cell calls are not shown; the remaining VoIP call
		 * (if any) is shown instead.
		 */
		if ((true == aCallId.isCellCallId()) &&
				(true != FeatureManager.isDualMode()))
		{
			// The active VoIP call is preferred over an on-hold VoIP call. Passing both the active
			// and on-hold pairs lets setCallActive show the on-hold call alongside it.
			if ((true == aActiveCallId.isInitialized()) &&
					(true == aActiveCallId.isVoipCallId()))
			{
				setCallActive(aActiveCallId, aActiveCallInfo,
						aOnHoldCallId, aOnHoldCallInfo);
			}
			else if ((true == aOnHoldCallId.isInitialized()) &&
					(true == aOnHoldCallId.isVoipCallId()))
			{
				// The on-hold VoIP call becomes the only call shown, paired with a newly
				// constructed CcallId and CcallInfo in the active position.
				setCallOnHold(aOnHoldCallId, aOnHoldCallInfo, new CcallId(),
						new CcallInfo());
			}
			else
			{
				// When no VoIP call remains, the view goes idle with cell readiness false and VoIP
				// readiness read from Cphone. setCallsIdle also pushes that readiness through
				// onVoipPhoneReady.
				setCallsIdle(
						false, Cphone.isVoipPhoneReady());
			}
		}
		else
		{
			if (null != serviceHandler)
			{
				serviceHandler.obtainMessage(
						0, createSetCallIncomingPhoneViewEvent(
								aCallId, aCallInfo, aActiveCallId,
								aActiveCallInfo, aOnHoldCallId,
								aOnHoldCallInfo)).sendToTarget();

				// aCallInfo is dereferenced here for logging, so callers must pass a non-null info
				// on this path.
				UniPhoneLog.d(LOG_TAG, "setCallIncoming display name:" +
						aCallInfo.getDisplayName() +
						" duration:" +
						aCallInfo.getDuration());
			}
		}
	}

	public static void setCallPreDial(
			final CcallId aCallId,
			final CcallInfo aCallInfo,
			final CcallId aActiveCallId,
			final CcallInfo aOnHoldCallInfo)
	{
		// Same redirection rule as setCallIncoming, but only the active id is checked. An active
		// VoIP call is shown on hold and anything else leads to the idle state.
		if ((true == aCallId.isCellCallId()) &&
				(true != FeatureManager.isDualMode()))
		{
			if ((true == aActiveCallId.isInitialized()) &&
					(true == aActiveCallId.isVoipCallId()))
			{
				setCallOnHold(aActiveCallId, aOnHoldCallInfo, new CcallId(),
						new CcallInfo());
			}
			else
			{
				setCallsIdle(
						false, Cphone.isVoipPhoneReady());
			}
		}
		else
		{
			if (null != serviceHandler)
			{
				UniPhoneLog.d(LOG_TAG, "setCallPreDial");
				// This check only logs. It is true only when the id is neither initialized nor
				// tagged cell or VoIP, and the call still proceeds to setCallDialing.
				if (!aCallId.isInitialized() && !aCallId.isCellCallId() && !aCallId.isVoipCallId()) {
					UniPhoneLog.e(LOG_TAG, "Pre-dial call id is uninitialized!");
				}
				// setCallDialing repeats the cell and dual-mode test. aCallId has already failed
				// that test here, so it goes straight to its posting branch.
				setCallDialing(aCallId, aCallInfo, aActiveCallId, aOnHoldCallInfo);
			}
		}
	}

	/**
	 * This overload takes plain strings and has no call id to inspect, so it applies no cell
	 * filtering. isVoip is forwarded as given to CallQueue.onPreDialing.
	 */
	public static void setCallPreDial(
			boolean isVoip,
			final String aName,
			final String aPhoneNumber)
	{
		if (serviceHandler != null)
		{
			serviceHandler.obtainMessage(
				0, createSetCallPreDialPhoneViewEvent(
						isVoip, aName, aPhoneNumber)).sendToTarget();

			UniPhoneLog.d(LOG_TAG, "setCallPreDial display name:" +
					aName + " number:" +
					aPhoneNumber);
		}
	}

	public static void setCallDialing(
			final CcallId aCallId,
			final CcallInfo aCallInfo,
			final CcallId aActiveCallId,
			final CcallInfo aOnHoldCallInfo)
	{
		// A dialing cell call outside dual mode is not shown. Either the active VoIP call is shown
		// on hold or the view goes idle, the same as in setCallPreDial.
		if ((true == aCallId.isCellCallId()) &&
				(true != FeatureManager.isDualMode()))
		{
			if ((true == aActiveCallId.isInitialized()) &&
					(true == aActiveCallId.isVoipCallId()))
			{
				setCallOnHold(aActiveCallId, aOnHoldCallInfo, new CcallId(),
						new CcallInfo());
			}
			else
			{
				setCallsIdle(
						false, Cphone.isVoipPhoneReady());
			}
		}
		else
		{
			if (null != serviceHandler)
			{
				serviceHandler.obtainMessage(
						0, createSetCallDialingPhoneViewEvent(
								aCallId, aCallInfo, aActiveCallId,
								aOnHoldCallInfo)).sendToTarget();

				// Logging dereferences aCallInfo, so it must be non-null whenever the event is
				// posted.
				UniPhoneLog.d(LOG_TAG, "setCallDialing display name:" +
						aCallInfo.getDisplayName() +
						" duration:" +
						aCallInfo.getDuration());
			}
		}
	}

	public static void setCallRinging(
			final CcallId aRingingCallId,
			final CcallInfo aRingingCallInfo,
			final CcallId aActiveCallId,
			final CcallInfo aOnHoldCallInfo)
	{
		// The ringing id is tested the same way. A cell call ringing outside dual mode leaves the
		// view on the active VoIP call, shown on hold, or on the idle state.
		if ((true == aRingingCallId.isCellCallId()) &&
				(true != FeatureManager.isDualMode()))
		{
			if ((true == aActiveCallId.isInitialized()) &&
					(true == aActiveCallId.isVoipCallId()))
			{
				setCallOnHold(aActiveCallId, aOnHoldCallInfo, new CcallId(),
						new CcallInfo());
			}
			else
			{
				setCallsIdle(
						false, Cphone.isVoipPhoneReady());
			}
		}
		else
		{
			if (null != serviceHandler)
			{
				serviceHandler.obtainMessage(
						0, createSetCallRingingPhoneViewEvent(
								aRingingCallId, aRingingCallInfo, aActiveCallId,
								aOnHoldCallInfo)).sendToTarget();

				UniPhoneLog.d(LOG_TAG, "setCallRinging display name:" +
						aRingingCallInfo.getDisplayName() +
						" duration:" +
						aRingingCallInfo.getDuration());
			}
		}
	}

	public static void setCallActive(
		final CcallId aActiveCallId,
		final CcallInfo aActiveCallInfo,
		final CcallId aOnHoldCallId,
		final CcallInfo aOnHoldCallInfo)
	{
		// When the active call is a cell call outside dual mode, only an initialized VoIP on-hold
		// call is shown. Otherwise the view goes idle with cell readiness false.
		if ((true == aActiveCallId.isCellCallId()) &&
				(true != FeatureManager.isDualMode()))
		{
			if ((true == aOnHoldCallId.isInitialized()) &&
					(true == aOnHoldCallId.isVoipCallId()))
			{
				setCallOnHold(aOnHoldCallId, aOnHoldCallInfo, new CcallId(),
						new CcallInfo());
			}
			else
			{
				setCallsIdle(
						false, Cphone.isVoipPhoneReady());
			}
		}
		else
		{
			if (serviceHandler != null)
			{
				serviceHandler.obtainMessage(
						0, createSetCallActivePhoneViewEvent(
								aActiveCallId, aActiveCallInfo, aOnHoldCallId,
								aOnHoldCallInfo)).sendToTarget();

				UniPhoneLog.d(LOG_TAG, "setCallActive display name:" +
					aActiveCallInfo.getDisplayName() +
					" duration:" +
					aActiveCallInfo.getDuration());

				// The second log line is written only when an on-hold call exists, that is, when
				// the id reports initialized.
				if (aOnHoldCallId.isInitialized())
				{
					UniPhoneLog.d(LOG_TAG, "set multiple calls, OnHold call display name:" +
							aOnHoldCallInfo.getDisplayName());
				}
			}
		}
	}

	/**
	 * No filtering happens here, because the redirect branches above also call this method to show
	 * a VoIP call on hold. The info argument is dereferenced for logging.
	 */
	public static void setCallOnHold(
		final CcallId aOnHoldCallId,
		final CcallInfo aOnHoldCallInfo,
		final CcallId aActiveCallId,
		final CcallInfo aActiveCallInfo)
	{
		if (serviceHandler != null)
		{
			serviceHandler.obtainMessage(
					0, createSetCallOnHoldPhoneViewEvent(
							aOnHoldCallId, aOnHoldCallInfo, aActiveCallId,
							aActiveCallInfo)).sendToTarget();

			UniPhoneLog.d(LOG_TAG, "setCallOnHold display name:" +
				aOnHoldCallInfo.getDisplayName() +
				" duration:" +
				aOnHoldCallInfo.getDuration());
		}
	}

	public static void setCallStatus(
			final int aPhoneResult,
			final int aResultDetails)
	{
	}

	public static void setCallsNotReady()
	{
		// Readiness is pushed out first, and even when no handler is set, so the service and
		// registrar learn of it regardless of the view.
		onVoipPhoneReady(false);
		if (serviceHandler != null)
		{
			UniPhoneLog.d(LOG_TAG, "setCallsNotReady");
			serviceHandler.obtainMessage(
					0, createSetCallsNotReadyPhoneViewEvent())
				.sendToTarget();
		}
	}

	public static void setIdlePhoneStatus(
		final boolean aIsCellPhoneReady,
		final boolean aIsVoipReady)
	{
		// Readiness is forwarded before posting, as in setCallsNotReady. The posted event later
		// clears cell readiness unless the app is in dual mode.
		onVoipPhoneReady(aIsVoipReady);
		if (serviceHandler != null)
		{
			UniPhoneLog.d(LOG_TAG, "setIdlePhoneStatus");
			serviceHandler.obtainMessage(
					0, createSetIdlePhoneStatusPhoneViewEvent(
							aIsCellPhoneReady, aIsVoipReady)).sendToTarget();
		}
	}

	public static void onLoudSpeakerEvent()
	{
	}

	public static void onVolumeEvent()
	{
	}

	public static void setInputModeDial(final CcallId aCallId)
	{
	}

	public static void setInputModePreDial(
		final CcallId aCallId,
		final CcallId aActiveCallId)
	{
	}

	public static void setInputModeSwap(
		final CcallId aCallId,
		final CcallId aOnHoldCallId)
	{
		// For a cell call outside dual mode, the swap is turned into an end-of-input-mode for an
		// initialized on-hold VoIP call. If there is no such call, nothing is posted.
		if ((true == aCallId.isCellCallId()) &&
				(true != FeatureManager.isDualMode()))
		{
			if ((true == aOnHoldCallId.isInitialized()) &&
					(true == aOnHoldCallId.isVoipCallId()))
			{
				// The on-hold id is a VoIP id, so setInputModeEnd takes its posting branch, with
				// the swap flag set to true.
				setInputModeEnd(aOnHoldCallId, true);
			}
		}
		else
		{
			if (serviceHandler != null)
			{
				UniPhoneLog.d(LOG_TAG, "setInputModeSwap");
				// The swap event only calls CallQueue.notifyViewUpdate and carries no call ids.
				serviceHandler.obtainMessage(
						0, createSetInputModeSwapPhoneViewEvent()).sendToTarget();
			}
		}
	}

	public static void setInputModeTransfer(final CcallId aCcallId, final CcallId aSecondCallID)
	{
	}

	public static void setInputModeEnd(final CcallId aCcallId, final boolean aIsSwapEnd)
	{
		// For a cell call outside dual mode, this branch is empty, so nothing is posted and
		// nothing is logged.
		if ((aCcallId.isCellCallId()) &&
				(true != FeatureManager.isDualMode()))
		{
		}
		else
		{
			if (serviceHandler != null)
			{
				UniPhoneLog.d(LOG_TAG, "setInputModeEnd");

				serviceHandler.obtainMessage(
						0, createSetInputModeEndPhoneViewEvent(
								aCcallId, aIsSwapEnd)).sendToTarget();
			}
		}
	}

	public static void setInputModeAnswer(
			final CcallId aRingingCallId,
			final CcallId aActiveCallId,
			final CcallId aOnHoldCallId)
	{
	}

	public static void setInputModeNotReady()
	{
	}

	/**
	 * Reports a failed call as a string resource id and schedules an audible tone chosen from the
	 * result code. aResultDetails only appears in the log.
	 */
	@SuppressLint("SwitchIntDef")
	public static void setCallFailed(
			final CcallId aCallId,
			final CcallInfo aCallInfo,
			final int aPhoneResult,
			final int aResultDetails)
	{
		if (serviceHandler != null)
		{
			int phoneResultMessage;
			// A one-element array lets the switch change the tone after it is declared, while the
			// anonymous Runnable still captures an effectively final reference. The default tone
			// is TONE_SUP_PIP.
			final int[] nToneType = {ToneGenerator.TONE_SUP_PIP};
			// Example: PHONE_RES_BUSY selects the remote-peer-busy message and TONE_SUP_BUSY.
			// PHONE_RES_NO_SIP_PROXY selects the dial-string-syntax message and TONE_SUP_ERROR.
			// The remaining cases keep the pip tone.
			switch (aPhoneResult)
			{
				case PHONE_RES_NUMBER_NOT_FOUND:
					phoneResultMessage = StringResourceIds.phone_res_number_not_found;
					break;
				case PHONE_RES_BUSY:
					phoneResultMessage = StringResourceIds.phone_res_remote_peer_busy;
					nToneType[0] = ToneGenerator.TONE_SUP_BUSY;
					break;
				case PHONE_RES_NO_SIP_PROXY:
					phoneResultMessage = StringResourceIds.phone_res_wrong_dial_string_syntax;
					nToneType[0] = ToneGenerator.TONE_SUP_ERROR;
					break;
				case PHONE_RES_FORBIDDEN:
					phoneResultMessage = StringResourceIds.phone_res_number_not_reachable;
					break;
				case PHONE_RES_PAYMENT_REQUIRED:
					phoneResultMessage = StringResourceIds.phone_res_payment_required;
					break;
				// Any code not listed, such as PHONE_RES_TIMEOUT or a success code, falls back to
				// the generic call-failure message with the pip tone.
				default:
					phoneResultMessage = StringResourceIds.phone_res_call_failure;
			}

			// The failure event is queued before the tone is scheduled, so the view is told first
			// and the tone follows on the same handler.
			serviceHandler.obtainMessage(
					0, createSetCallFailedPhoneViewEvent(
							phoneResultMessage)).sendToTarget();

			/* Play the failed call tone after a short delay */
			final Handler handler = serviceHandler;
			// Runs 1000 ms after posting, on the handler's thread. A new ToneGenerator is built on
			// the voice-call stream at maximum volume for each failure, and any exception from
			// construction or startTone is logged rather than propagated.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						ToneGenerator toneGenerator = new ToneGenerator(
								AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
						toneGenerator.startTone(nToneType[0],
								FAILURE_TONE_LENGTH);
					}
					catch (Exception e)
					{
						UniPhoneLog.e(LOG_TAG, e.getMessage());
					}
				}
			}, 1000);

			// aCallInfo is used only in this log line and is not part of the posted event.
			UniPhoneLog.d(LOG_TAG, "setCallFailed result: " +
					aPhoneResult + " details: " + aResultDetails +
					" display name:" + aCallInfo.getDisplayName() +
					" duration:" + aCallInfo.getDuration());
		}
	}

	/**
	 * Maps a registration result, and for some codes its details, to a message id. The two
	 * reconnect codes post a reconnecting event instead. Message id 0 is a valid outcome and is
	 * still posted as a failure.
	 */
	@SuppressLint("SwitchIntDef")
	public static void setVoipRegistrationFailed(final int aPhoneResult, final int aResultDetails)
	{
		if (null != serviceHandler)
		{
			// These defaults apply to any case that does not set them. For example,
			// PHONE_RES_NO_SIP_PROXY leaves the message at 0 and reconnectState at 0, so a failure
			// event with id 0 is posted.
			int phoneResultMessage = 0;
			boolean bIsReconnecting = false;
			int reconnectState = 0;

			switch (aPhoneResult)
			{
				case PHONE_RES_FORBIDDEN:
					phoneResultMessage = StringResourceIds.phone_res_authentication_error;
					break;

				case PHONE_RES_ACCESS_DENIED:
					phoneResultMessage = StringResourceIds.phone_res_access_error;
					break;

				case PHONE_RES_BAD_NETWORK:
					phoneResultMessage = StringResourceIds.phone_res_registration_error_net_problem;
					break;

				case PHONE_RES_BAD_WIFI_SIGNAL:
					phoneResultMessage = StringResourceIds.phone_res_registration_error_bad_wifi_signal;
					break;

				case PHONE_RES_BAD_VOIP_SETTINGS:
					// The details value selects the message only for bad VoIP settings: 401 and
					// 404 each have their own message, and any other value gets the generic
					// check-settings message.
					switch (aResultDetails)
					{
						case 401:
							phoneResultMessage = StringResourceIds.error_wrong_access_code;
							break;

						case 404:
							phoneResultMessage = StringResourceIds.error_service_not_activated;
							break;

						default:
							phoneResultMessage = StringResourceIds.phone_res_registration_error_check_voip_settings;
							break;
					}

					break;

				case PHONE_RES_NO_IP_ADDRESS:
					UniPhoneService uniPhoneService = null;
					// The first no-IP failure after initialize with blocked calls is reported with
					// id 0, and the flag is cleared. Later no-IP failures go through the checks
					// below.
					if (ignoreOnce)
					{
						ignoreOnce = false;
						phoneResultMessage = 0;
					}
					else if (FeatureManager.isDualMode())
					{
						// In dual mode the plain no-IP message wins before the
						// Csettings.isPppEnabled check is made.
						phoneResultMessage = StringResourceIds.phone_res_no_ip_address;
					}
					else if (Csettings.isPppEnabled())
					{
						// With isPppEnabled true, the message names mobile data as allowed. Only
						// when it is false does the code look at the service instance.
						phoneResultMessage = StringResourceIds.phone_res_no_ip_address_mobile_data_allowed;
					}
					else
					{
						uniPhoneService = UniPhoneService.getInstance();
						// The "disallowed" message is chosen when isAllowMobileDataOptionShown returns
						// true. If the service instance is null, the message is 0.
						if (uniPhoneService != null &&
							FeatureManager.isAllowMobileDataOptionShown(uniPhoneService))
						{
							phoneResultMessage = StringResourceIds.phone_res_no_ip_address_mobile_data_disallowed;
						}
						else
						{
							phoneResultMessage = 0;
						}
					}

					break;

				case PHONE_RES_NO_SIP_PROXY:
					break;

				// Only this case sets bIsReconnecting to true. Both reconnect cases set
				// reconnectState to a negative constant, which sends them to the reconnecting
				// branch below.
				case PHONE_RES_RECONNECTING:
					bIsReconnecting = true;
					reconnectState = PHONE_RES_RECONNECTING;
					break;

				case PHONE_RES_RECONNECTED:
					reconnectState = PHONE_RES_RECONNECTED;
					break;

				// Details 606 selects the already-logged-in message and breaks. Any other detail
				// falls through into the service-unavailable and timeout handling, with no break.
				case PHONE_RES_FAILED:
					if (aResultDetails == 606)
					{
						phoneResultMessage = StringResourceIds.error_account_already_logged_in;
						break;
					}
					// other details are reported like a timeout

				case PHONE_RES_SERVICE_UNAVAILABLE:
				case PHONE_RES_TIMEOUT:
					// The service's connection state selects the message. State 1 gives id 0.
					// State 2 picks one of three Wi-Fi messages from the PPP and mobile-data
					// option checks. State 3 gives the mobile-data message. Any other value gives
					// the network-timeout message.
					switch (UniPhoneService.getConnectionState())
					{
						case 1:
							phoneResultMessage = 0;
							break;
						case 2:
							// When PPP is enabled this instance is not consulted. If it is null,
							// the plain Wi-Fi message is chosen.
							UniPhoneService uniPhoneService2 = UniPhoneService.getInstance();
							if (Csettings.isPppEnabled())
							{
								phoneResultMessage = StringResourceIds.phone_res_wifi_error_test_other_wifi_or_use_mobile_data;
							}
							else if (uniPhoneService2 != null &&
									FeatureManager.isAllowMobileDataOptionShown(uniPhoneService2))
							{
								phoneResultMessage =
										StringResourceIds.phone_res_wifi_error_test_other_wifi_or_enable_mobile_data;
							}
							else
							{
								phoneResultMessage = StringResourceIds.phone_res_wifi_error_test_other_wifi;
							}
							break;
						case 3:
							phoneResultMessage =
								StringResourceIds.phone_res_mobile_data_error_test_wifi;
							break;
						default:
							phoneResultMessage = StringResourceIds.phone_res_network_timeout;
					}
					break;

				default:
					// Unlisted codes, including success codes such as PHONE_RES_OK, map to the
					// unknown-error message.
					phoneResultMessage = StringResourceIds.phone_res_unknown_error;
			}

			// reconnectState stays 0 unless a reconnect case ran. Those constants are MIN_VALUE+21
			// and MIN_VALUE+22, never 0, so the check cleanly separates the two kinds of event.
			if (0 == reconnectState)
			{
				serviceHandler.obtainMessage(
					0, createSetVoipRegistrationFailedPhoneViewEvent(
						phoneResultMessage)).sendToTarget();
			}
			else
			{
				UniPhoneLog.d(LOG_TAG, "setReconnecting: " +
						bIsReconnecting);

				// RECONNECTING posts true and RECONNECTED posts false. No failure message is sent
				// for either.
				serviceHandler.obtainMessage(
					0, createSetReconnectingPhoneViewEvent(
						bIsReconnecting)).sendToTarget();
			}

			UniPhoneLog.d(LOG_TAG, "setVoipRegistrationFailed " +
					"result: " + aPhoneResult + " details: " + aResultDetails);
		}
	}

	public static void setVoipRegistrationStatus(final int aPhoneResult, final int aResultDetails)
	{
		// This log is written even when no handler is set.
		UniPhoneLog.d("CphoneView", "setVoipRegistrationStatus result: " + aPhoneResult + " details: " + aResultDetails);

		if (null != serviceHandler)
		{
			// On success, aResultDetails is passed to CallQueue.onPhoneReady as the value the
			// factory names as the expiry.
			if (PHONE_RES_OK == aPhoneResult)
			{
				UniPhoneLog.d(LOG_TAG, "setIdlePhoneStatus");
				serviceHandler.obtainMessage(
						0, createSetVoipRegistrationSucceededPhoneViewEvent(
								aResultDetails))
					.sendToTarget();
			}
			else if (PHONE_RES_UNREGISTERED == aPhoneResult)
			{
				// During the provisioning wizard, unregistration is silently dropped. Results
				// other than OK and UNREGISTERED post nothing at all.
				if (FeatureManager.isProvisioningWizard())
				{
					return;
				}

				// The unregistration notice goes through handleFailedResult with type 2, the same
				// path failures use, but with a status type.
				serviceHandler.obtainMessage(
						0, createSetVoipRegistrationStatusPhoneViewEvent(
								StringResourceIds.phone_res_unregistration_success)).sendToTarget();
			}
		}
	}

	public static void setCellPhoneReady(final boolean aIsReady)
	{
	}

	public static void setVoipPhoneReady(final boolean aIsReady)
	{
	}

	public static void setCallsIdle(
			final boolean aIsCellPhoneReady,
			final boolean aIsVoipReady)
	{
		// Readiness is forwarded before the handler check, exactly as setIdlePhoneStatus does. The
		// redirect branches above reach this method with aIsCellPhoneReady set to false.
		onVoipPhoneReady(aIsVoipReady);

		if (serviceHandler != null)
		{
			UniPhoneLog.d(LOG_TAG, "setCallsIdle");
			serviceHandler.obtainMessage(
					0, createSetCallsIdlePhoneViewEvent(
							aIsCellPhoneReady, aIsVoipReady)).sendToTarget();
		}
	}

	public static void setHandoverInitiated(
		boolean aIsHandoverToGsm)
	{
		if (serviceHandler != null)
		{
			UniPhoneLog.d(LOG_TAG, "setHandoverInitiated");
			// Posts the event from createSetHandoverInitiatedPhoneViewEvent with the direction
			// flag unchanged.
			serviceHandler.obtainMessage(
					0, createSetHandoverInitiatedPhoneViewEvent(
							aIsHandoverToGsm)).sendToTarget();
		}
	}

	public static void setCallTransfer(
		CcallId aCallId,
		CcallInfo aCallInfo,
		CcallId aActiveCallId,
		CcallInfo aActiveCallInfo)
	{
		if (serviceHandler != null)
		{
			// All four arguments reach the event. aCallInfo is then dereferenced for the log line.
			serviceHandler.obtainMessage(
					0, createSetCallTransferPhoneViewEvent(
							aCallId, aCallInfo, aActiveCallId, aActiveCallInfo))
				.sendToTarget();
			UniPhoneLog.d(LOG_TAG, "setCallTransfer" +
					"name: " + aCallInfo.getDisplayName());
		}
	}

	public static void setCallTransferring(
		CcallId aCallId,
		CcallInfo aCallInfo,
		String aCallerId,
		CcallId aActiveCallId,
		CcallInfo aActiveCallInfo)
	{
		if (serviceHandler != null)
		{
			// The posted event captures aCallInfo alone, which is later passed to
			// CallQueue.showTransferredNotice.
			serviceHandler.obtainMessage(
				0, createSetCallTransferringPhoneViewEvent(
						aCallInfo))
				.sendToTarget();
			UniPhoneLog.d(LOG_TAG, "setCallTransferring" +
					"name: " + aCallInfo.getDisplayName());
		}
	}

	public static void answerCellPhoneCall()
	{
	}

	public static void endCellPhoneCall()
	{
	}

	public static void dialCellPhoneCall(String aNumber)
	{
	}

	public static void setNoMediaError(
			final CcallId aCcallId,
			final CcallInfo aCallInfo
			)
	{
		// Unlike setMediaRtcpStats, this logs before the handler check, so the log appears even
		// when nothing is posted.
		UniPhoneLog.d(LOG_TAG, "setNoMediaError");
		if (serviceHandler != null)
		{
			serviceHandler.obtainMessage(
					0, createSetNoMediaErrorEvent(aCcallId, aCallInfo)).sendToTarget();
		}
	}

	public static void setMediaRtcpStats(
			final CcallId aCcallId,
			final CrtcpStats aCrtcpStats
			)
	{
		if (serviceHandler != null)
		{
			UniPhoneLog.d(LOG_TAG, "setMediaRtcpStats");
			// Posts an event that gives the call id and RTCP statistics to CallQueue.onRtcpStats
			// unchanged.
			serviceHandler.obtainMessage(
					0, createSetMediaRtcpStatsEvent(aCcallId, aCrtcpStats)).sendToTarget();
		}
	}

	public static void setAudioState(int activeAudioMode) {
	}

	/********************************* P R I V A T E *******************************/

	/**
	 * Factory method for enable handover phone view event
	 * @param baEnable flag indicating handover enabled/disabled
	 * @param baToGsm flag indicating handover to gsm
	 * @return phone view event representing enable handover
	 */
	private static PhoneHandlerEvent createEnableHandoverPhoneViewEvent(
			final boolean baEnable, final boolean baToGsm)
	{
		// Like every factory below, this returns an anonymous PhoneHandlerEvent that captures its
		// final parameters. Nothing runs until handleEvent receives a CallQueue.
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				aCallQueue.setAudioState(baEnable, baToGsm);
			}
		};
	}

	/**
	 * Factory method for creating on signal levels event
	 * @param aRssi received signal strength indicator
	 * @param aCellPhoneSignal cell phone signal
	 * @return phone view event representing signal levels changed
	 */
	private static PhoneHandlerEvent createOnSignalLevelsPhoneViewEvent(
			final Crssi aRssi, final CcellPhoneSignal aCellPhoneSignal)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(final CallQueue aCallQueue)
			{
				aCallQueue.updateSignal(aRssi, aCellPhoneSignal);
			}
		};
	}

	/**
	 * Factory method for on handover to cell event in phone view
	 *
	 * @return phone view event representing call handover to cell
	 */
	private static PhoneHandlerEvent createOnHandoverToCellPhoneViewEvent()
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Takes no arguments. The handover is expressed only as clearing the queue's
				// VoIP-active state.
				aCallQueue.clearVoipActive();
			}
		};
	}

	/**
	 * Factory method for start incoming call ringing
	 * @param aIncomingCallId Incoming Call ID
	 * @param aIncomingCallInfo Incoming Call information
	 * @param aActiveCallId Active Call ID
	 * @param aOnHoldCallId On Hold Call ID
	 * @return The incoming call ringing event
	 */
	private static PhoneHandlerEvent createStartIncomingRingingPhoneViewEvent(
		final CcallId aIncomingCallId,
		final CcallInfo aIncomingCallInfo,
		final CcallId aActiveCallId,
		final CcallId aOnHoldCallId)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The incoming call, its info and both other call ids are handed over together, so
				// the queue sees the full call set in one step.
				aCallQueue.onCallWaiting(aIncomingCallId, aIncomingCallInfo, aActiveCallId, aOnHoldCallId);
			}
		};
	}

	/**
	 * Factory method for stop incoming call ringing
	 *
	 * @param aIncomingCallId Incoming Call ID
	 * @return The stop incoming call ringing event
	 */
	private static PhoneHandlerEvent createStopIncomingRingingPhoneViewEvent(
		final CcallId aIncomingCallId)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Only the id is carried, so the queue must locate the call by id alone.
				aCallQueue.onCallRemoved(aIncomingCallId);
			}
		};
	}

	/**
	 * Factory method to set call ringing in phone view
	 *
	 * @param aRingingCallId Ringing Call ID
	 * @param aRingingCallInfo Ringing Call information
	 * @param aActiveCallId Active Call ID
	 * @param aOnHoldCallInfo On Hold Call information
	 * @return The set call ringing event
	 */
	private static PhoneHandlerEvent createSetCallRingingPhoneViewEvent(
		final CcallId aRingingCallId,
		final CcallInfo aRingingCallInfo,
		final CcallId aActiveCallId,
		final CcallInfo aOnHoldCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				aCallQueue.onCallTerminated(aRingingCallId, aRingingCallInfo, aActiveCallId, aOnHoldCallInfo);
			}
		};
	}

	/**
	 * Factory method to set call dialing in phone view
	 *
	 * @param aDialingCallId Dialing Call ID
	 * @param aDialingCallInfo Dialing Call information
	 * @param aActiveCallId Active Call ID
	 * @param aOnHoldCallInfo On Hold Call Information
	 * @return The set call dialing event
	 */
	private static PhoneHandlerEvent createSetCallDialingPhoneViewEvent(
		final CcallId aDialingCallId,
		final CcallInfo aDialingCallInfo,
		final CcallId aActiveCallId,
		final CcallInfo aOnHoldCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue queue)
			{
				// The dialing id and info are passed with the active id and the info the caller
				// supplied for the held slot, in that order.
				queue.onCallDialing(aDialingCallId, aDialingCallInfo, aActiveCallId, aOnHoldCallInfo);
			}
		};
	}

	private static PhoneHandlerEvent createSetCallActivePhoneViewEvent(
		final CcallId aActiveCallId,
		final CcallInfo aActiveCallInfo,
		final CcallId aOnHoldCallId,
		final CcallInfo aOnHoldCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Both the active pair and the on-hold pair are forwarded. The on-hold id may be
				// uninitialized when there is only one call.
				aCallQueue.onCallActive(aActiveCallId, aActiveCallInfo, aOnHoldCallId, aOnHoldCallInfo);
			}
		};
	}

	/**
	 * Factory method for on hold call
	 *
	 * @param aOnHoldCallId On Hold Call ID
	 * @param aOnHoldCallInfo On Hold Call Information
	 * @param aActiveCallId Active Call ID
	 * @param aActiveCallInfo Active Call information
	 * @return The on hold call event
	 */
	private static PhoneHandlerEvent createSetCallOnHoldPhoneViewEvent(
		final CcallId aOnHoldCallId,
		final CcallInfo aOnHoldCallInfo,
		final CcallId aActiveCallId,
		final CcallInfo aActiveCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The argument order is held first, then active, which matches setCallOnHold's own
				// parameters.
				aCallQueue.onCallOnHold(aOnHoldCallId, aOnHoldCallInfo, aActiveCallId, aActiveCallInfo);
			}
		};
	}

	/**
	 * Factory method for set no media error event
	 *
	 * @param aCallId Call ID
	 * @param aCallInfo Call information
	 * @return The set no media error event
	 */
	private static PhoneHandlerEvent createSetNoMediaErrorEvent(
			final CcallId aCallId,
			final CcallInfo aCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// A no-media condition reaches the queue as a plain call-info change, with no
				// separate error flag.
				aCallQueue.onCallInfoChanged(aCallId, aCallInfo);
			}
		};
	}

	/**
	 * Factory method to set media Rtcp Statistics
	 * @param aCallId call id
	 * @param aRtcpStats call statistics
	 * @return set media rtcp stats event
	 */
	private static PhoneHandlerEvent createSetMediaRtcpStatsEvent(
			final CcallId aCallId,
			final CrtcpStats aRtcpStats)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				aCallQueue.onRtcpStats(aCallId, aRtcpStats);
			}
		};
	}

	/**
	 * Factory method for handover initiated event
	 * @param baToGsm handover to gsm
	 * @return handover initiated event
	 */
	private static PhoneHandlerEvent createSetHandoverInitiatedPhoneViewEvent(
			final boolean baToGsm)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The flag is forwarded unchanged to CallQueue.setSpeakerOn when the event runs.
				aCallQueue.setSpeakerOn(baToGsm);
			}
		};
	}

	/**
	 * Factory method for call transfer event
	 * @param aTransferCallId transfer call id
	 * @param aTransferCallInfo transfer call information
	 * @param aHoldCallId on hold call id
	 * @param aHoldCallInfo on hold call information
	 * @return call transfer event
	 */
	private static PhoneHandlerEvent createSetCallTransferPhoneViewEvent(
			final CcallId aTransferCallId,
			final CcallInfo aTransferCallInfo,
			final CcallId aHoldCallId,
			final CcallInfo aHoldCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The transfer target pair and the held pair are forwarded in the order
				// setCallTransfer received them.
				aCallQueue.onCallAnswered(aTransferCallId, aTransferCallInfo, aHoldCallId, aHoldCallInfo);
			}
		};
	}

	/**
	 * Factory method for call transferring event
	 * @param aCallInfo transferring call information
	 * @return transferring event
	 */
	private static PhoneHandlerEvent createSetCallTransferringPhoneViewEvent(
			final CcallInfo aCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Only the call info is needed to show the notice.
				aCallQueue.showTransferredNotice(aCallInfo);
			}
		};
	}

	/**
	 * Factory method for idle phone status event
	 * @param baGsm cell phone ready
	 * @param baVoip voip phone ready
	 * @return idle status event
	 */
	private static PhoneHandlerEvent createSetIdlePhoneStatusPhoneViewEvent(
			final boolean baGsm, final boolean baVoip)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// isDualMode is read when the event runs, not when it is created. Example: with
				// baGsm true outside dual mode, the queue receives false for cell and baVoip
				// unchanged.
				aCallQueue.onIdlePhoneState(baGsm && FeatureManager.isDualMode(), baVoip);
			}
		};
	}

	/**
	 * Factory method for input mode end event
	 * @param aCallId call id
	 * @param aSwap hold enabled
	 * @return input mode end event
	 */
	private static PhoneHandlerEvent createSetInputModeEndPhoneViewEvent(
			final CcallId aCallId,
			final boolean aSwap)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The swap flag is true when this comes from setInputModeSwap's redirect and as
				// the caller passed it otherwise.
				aCallQueue.onHoldChanged(aCallId, aSwap);
			}
		};
	}

	/**
	 * Factory method for input mode swap event
	 * @return input swap event
	 */
	private static PhoneHandlerEvent createSetInputModeSwapPhoneViewEvent()
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Refreshes the view without carrying any state.
				aCallQueue.notifyViewUpdate();
			}
		};
	}

	/**
	 * Factory method for registration failed event
	 * @param aResultResId message resource id
	 * @return registration failed event
	 */
	private static PhoneHandlerEvent createSetVoipRegistrationFailedPhoneViewEvent(
			final int aResultResId)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The id may be 0, for instance after the ignoreOnce or connection-state-1 paths
				// in setVoipRegistrationFailed. Type 1 marks it as a registration failure.
				aCallQueue.handleFailedResult(aResultResId,
						REGISTRATION_FAILED_RESULT_TYPE);
			}
		};
	}

	/**
	 * Factory method for registration succeeded event
	 * @param aExpires registration expiry
	 * @return registration succeeded event
	 */
	private static PhoneHandlerEvent createSetVoipRegistrationSucceededPhoneViewEvent(
			final int aExpires)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The value comes from setVoipRegistrationStatus's aResultDetails on PHONE_RES_OK.
				aCallQueue.onPhoneReady(aExpires);
			}
		};
	}

	/**
	 * Factory method for registration status event
	 * @param aResultResId message resource id
	 * @return registration status event
	 */
	private static PhoneHandlerEvent createSetVoipRegistrationStatusPhoneViewEvent(
			final int aResultResId)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Shares handleFailedResult with the failure events, but type 2 lets the queue
				// tell a status message apart.
				aCallQueue.handleFailedResult(aResultResId,
						REGISTRATION_STATUS_RESULT_TYPE);
			}
		};
	}

	/**
	 * Factory method for reconnecting event
	 * @param abReconnecting reconnecting flag
	 * @return reconnecting event
	 */
	private static PhoneHandlerEvent createSetReconnectingPhoneViewEvent(
			final boolean abReconnecting)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// True for PHONE_RES_RECONNECTING and false for PHONE_RES_RECONNECTED.
				aCallQueue.setReconnecting(abReconnecting);
			}
		};
	}

	/**
	 * Factory method for pre-dial call event
	 * @param isVoip voip call
	 * @param aName display name
	 * @param aPhoneNumber phone number
	 * @return pre-dial event
	 */
	private static PhoneHandlerEvent createSetCallPreDialPhoneViewEvent(
			final boolean isVoip, final String aName, final String aPhoneNumber)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Carries plain strings rather than call ids, because no call exists yet at
				// pre-dial.
				aCallQueue.onPreDialing(isVoip, aName, aPhoneNumber);
			}
		};
	}

	/**
	 * Factory method for incoming call event
	 * @param aIncomingCallId incoming call id
	 * @param aIncomingCallInfo incoming call information
	 * @param aActiveCallId active call id
	 * @param aActiveCallInfo active call information
	 * @param aOnHoldCallId on hold call id
	 * @param aOnHoldCallInfo on hold call information
	 * @return incoming event
	 */
	private static PhoneHandlerEvent createSetCallIncomingPhoneViewEvent(
			final CcallId aIncomingCallId,
			final CcallInfo aIncomingCallInfo,
			final CcallId aActiveCallId,
			final CcallInfo aActiveCallInfo,
			final CcallId aOnHoldCallId,
			final CcallInfo aOnHoldCallInfo)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// The incoming call is delivered with both the active and on-hold pairs, including
				// their infos.
				aCallQueue.onCallRinging(aIncomingCallId, aIncomingCallInfo,
						aActiveCallId, aActiveCallInfo,
						aOnHoldCallId, aOnHoldCallInfo);
			}
		};
	}

	/**
	 * Factory method for calls idle event
	 * @param abCell cell phone ready
	 * @param abVoip voip phone ready
	 * @return calls idle event
	 */
	private static PhoneHandlerEvent createSetCallsIdlePhoneViewEvent(
			final boolean abCell, final boolean abVoip)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// As in the idle-status event, cell readiness is masked by dual mode when the
				// event runs. setCallsIdle calls from the redirect branches already pass false.
				aCallQueue.handleCallsIdle(abCell && FeatureManager.isDualMode(),
						abVoip);
			}
		};
	}

	/**
	 * Factory method for calls not ready event
	 * @return calls not ready event
	 */
	private static PhoneHandlerEvent createSetCallsNotReadyPhoneViewEvent()
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Used by setCallsNotReady after readiness has been pushed as false.
				aCallQueue.onVoipStopped();
			}
		};
	}

	/**
	 * Factory method for call failed event
	 * @param aResultResId message resource id
	 * @return call failed event
	 */
	private static PhoneHandlerEvent createSetCallFailedPhoneViewEvent(
			final int aResultResId)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				// Type 0 marks a call failure. The id comes from setCallFailed's switch and is
				// never 0 there.
				aCallQueue.handleFailedResult(aResultResId,
						CALL_FAILED_RESULT_TYPE);
			}
		};
	}

	/**
	 * Factory method for call failed event with call details
	 * @param aCallId call id
	 * @param aCallInfo call information
	 * @param aResult phone result
	 * @param aDetails result details
	 * @return call failed event
	 */
	private static PhoneHandlerEvent createSetCallFailedPhoneViewEvent2(
			final CcallId aCallId,
			final CcallInfo aCallInfo,
			final int aResult,
			final int aDetails)
	{
		return new PhoneHandlerEvent()
		{
			@Override
			protected void handleEvent(CallQueue aCallQueue)
			{
				aCallQueue.onCallUpdated(aCallId, aCallInfo, aResult, aDetails);
			}
		};
	}

	/**
	 * Source retention means this marker has no members and no effect at run time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface FailedResultType {}

	/**
	 * Like FailedResultType, this is discarded after compilation and has no members.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PhoneResult {}
}
