/*
 * Main tabbed screen for tablets: onCreate builds a TabletTabBar over a ViewPager2 with a
 * TabletPagerAdapter and binds UniPhoneService, whose connection stores the service in
 * uniPhoneService and registers this activity as its UI listener. handleLaunchIntent maps launch
 * intents to a tab selection, an opened SMS conversation, account details, answering or rejecting
 * a call, or dialing. Call status, errors and notices from the service are forwarded to the tab
 * bar. onResume and onPermissionRequest bind or switch the account on or off, and onDestroy
 * unbinds.
 */
package com.ixsarix.uniphone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import app.analytics.VisibilityHandler;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.tabbar.TabletTabBar;
import app.telephony.SimOperatorUtils;
import app.telephony.TelephonyApi;
import app.platform.InterceptDelay;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.CallView;
import com.ixsarix.uniphone.sms.Conversation;
import com.ixsarix.uniphone.sms.SmsDatabase;
import com.ixsarix.uniphone.wrappers.CcallId;
import telephony.PhoneManagerProvider;

/**
 * Main Activity for tablets
 */
public class UniphoneMainTabletActivity extends UniPhoneMainTabActivity {

	/**
	 * One connection serves the binds in onCreate, onResume and onPermissionRequest and the unbind
	 * in onDestroy.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A binder that is not a UniPhoneBinder would throw ClassCastException here.
			UniPhoneService.UniPhoneBinder service = (UniPhoneService.UniPhoneBinder) binder;
			uniPhoneService = service.getService();
			if (uniPhoneService != null) {
				uniPhoneService.setUiListener(UniphoneMainTabletActivity.this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A null field makes the next onResume bind again.
			uniPhoneService = null;
		}
	};

	@Override
	public void showCallStatus(int index, int status, int callCount) {
		// Each forwarding callback does nothing while tabManager is null, as happens when the
		// TabletTabBar constructor threw in onCreate.
		if (tabManager != null) {
			tabManager.onTabBadge(index, status, callCount);
		}
	}

	@Override
	public void showCallError(int event, int callId) {
		if (tabManager != null) {
			tabManager.onTabEvent(event, callId);
		}
	}

	@Override
	public void showCallNotice(int slot, String title, boolean isCallAnswered) {
		if (tabManager != null) {
			tabManager.onTabUpdate(slot, title, isCallAnswered);
		}
	}

	@SuppressLint("MissingPermission")
	@Override
	void handleLaunchIntent(Intent intent) {
		boolean accountVerified = SettingsStore.getInstance().shouldShowNotification(this);
		if (uniPhoneService != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
			uniPhoneService.refreshConnectivity();
		}

		int startTab;
		final int tabId = intent.getIntExtra("StartTab", 0);
		// Opened only when accountVerified is false.
		if (tabId == ViewIds.Tab_CallLog && !accountVerified) {
			UniPhoneLog.d(this.getClass().getSimpleName(),"Launching CallLog");
			startTab = ViewIds.Tab_CallLog;
			tabManager.onPageSelected(startTab);
			return;

		} else if (tabId == ViewIds.Tab_SMS && UniPhoneService.isSmsEnabled()) {
			UniPhoneLog.d(this.getClass().getSimpleName(), "Launching SMS conversation");
			startTab = ViewIds.Tab_SMS;

			// Opens the unseen conversation automatically only when the app is not
			// network-registered and the conversation has at most two participants, marking it
			// read first.
			if (!UniPhoneService.isNetworkRegistered()) {
				final Conversation conversation = SmsDatabase.getUnseenConversations();
				if (conversation != null && conversation.getParticipantCount() <= 2) {
					SmsDatabase.markConversationAsRead(conversation.getThreadId());

					final Bundle bundle = new Bundle();
					bundle.putStringArrayList("Addresses", conversation.getAddresses());
					// For example, 10 items give a SyncSize of 35.
					bundle.putInt("SyncSize", 25 + conversation.getItemCount());

					// While the tabs are not ready yet, keep the bundle for later
					if (tabManager.getItemCount() == 0) {
						// Kept until tabs exist; a later launch overwrites it.
						pendingArguments = bundle;
					} else {
						tabManager.onTabAction(startTab, 10, bundle);
					}
				}
			}
			tabManager.onPageSelected(startTab);
		} else if (tabId == ViewIds.Tab_More || "com.ixsarix.uniphone.intent.action.SHOW_BALANCE".equals(intent.getAction())) {
			// During a call this branch does nothing, and the call view is not restored because
			// the chain has already matched.
			if (BaseCallActivity.callState == 0) {
				// Only do this when not in a call
				UniPhoneLog.d(this.getClass().getSimpleName(), "Launching Account Details");
				startTab = ViewIds.Tab_More;
				tabManager.onPageSelected(startTab);
				// Action 13 is sent only when the display_account_number flag is set.
				if (getResources().getBoolean(BoolResourceIds.display_account_number)) {
					tabManager.onTabAction(startTab, 13, null);
				}
			}
		} else if (Intent.ACTION_CALL_BUTTON.equals(intent.getAction())) {
			UniPhoneLog.d(this.getClass().getSimpleName(),"ACTION_CALL_BUTTON:");

			final String callAction = intent.getStringExtra("CallAction");
			if (callAction != null) {
				try {
					if (CallView.activeCallId != null) {
						switch (callAction) {
							case "Answer":
								// Answer an incoming call
								VisibilityHandler.setSendToBackground(true);
								// When both a second and a background call id exist, the
								// background call is passed with true; otherwise an empty CcallId
								// is passed with false.
								if (CallView.secondCallId != null && CallView.backgroundCallId != null) {
									Cphone.answerCall2(CallView.activeCallId, CallView.backgroundCallId, true);
								} else {
									Cphone.answerCall2(CallView.activeCallId, new CcallId(), false);
								}
								break;
							case "Reject":
								// Reject an incoming call
								Cphone.ignoreCall(CallView.activeCallId);
								// After rejecting, the task moves to the back.
								moveTaskToBack(true);
								break;
							default:
								break;
						}
					}
				} catch (Exception e) {
				}
			}
		} else if (Intent.ACTION_CALL.equals(intent.getAction())) {
			UniPhoneLog.d(this.getClass().getSimpleName(),"ACTION_CALL:");
			// The background flag is set only when the app is not already in the foreground.
			VisibilityHandler.setSendToBackground(!VisibilityHandler.isUniPhoneInForeground());
			final Uri uri = intent.getData();
			if (uri != null) {
				final String number = uri.getSchemeSpecificPart();
				UniPhoneLog.d(this.getClass().getSimpleName(),"Calling: " + number);
				final boolean isInterceptedCall = intent.getBooleanExtra("InterceptedCall", false);
				if (isInterceptedCall) {
					// A positive delay ends any non-idle call, ignoring a SecurityException, then
					// dials after that many milliseconds; a delay of 0 or less dials at once.
					final int interceptDelay = InterceptDelay.getDefaultValue();
					if (interceptDelay > 0) {
						try {
							// End any call still in progress
							TelephonyApi telephonyManager = SimOperatorUtils.create(this, null, PhoneManagerProvider.create(this));
							if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
								telephonyManager.endCall();
							}
						} catch (SecurityException e) {
							// No permission
						}
						// Dial the number after the intercept delay
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onDialNumber(number);
							}
						}, interceptDelay);
					} else {
						onDialNumber(number);
					}
				}
				else {
					onDialNumber(number);
				}
			}
		} else if (BaseCallActivity.callState != 0) {
			// Restore the call view
			onStateChanged(BaseCallActivity.callState);
		}

		// With accountVerified, a single tab selects Tab_More and marks the bar ready, while more
		// tabs select Home if configured, else SMS, and show the bar. Otherwise the default tab
		// (Home or Keypad) is applied only while the lifecycle is still CREATED.
		if (accountVerified) {
			if (tabManager.getItemCount() == 1) {
				tabManager.onPageSelected(ViewIds.Tab_More);
				tabManager.onTabBarReady();
			} else {
				if (SettingsStore.getInstance().hasHomeTab()) {
					tabManager.onPageSelected(ViewIds.Tab_Home);
				} else {
					tabManager.onPageSelected(ViewIds.Tab_SMS);
				}
				tabManager.showTabBar();
			}
		} else if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
			if (SettingsStore.getInstance().hasHomeTab()) {
				tabManager.onPageSelected(ViewIds.Tab_Home);
			} else {
				tabManager.onPageSelected(ViewIds.Tab_Keypad);
			}
			tabManager.showTabBar();
		}
	}

	@Override
	public void onPermissionRequest(int id) {
		super.onPermissionRequest(id);
		if (id == 1001 || (id == 1005 && PermissionHelper.arePermissionsGranted(this, 1001))) {
			if (uniPhoneService == null) {
				// Retry binding to the service
				final Intent intent = new Intent(this, UniPhoneService.class);
				getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				uniPhoneService.activateAccount();
			}
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.uniphone_maintabview_activity);

		// Exceptions here are logged rather than rethrown, so super.onCreate still runs.
		try {
			this.tabManager = new TabletTabBar(this);

			final TabletPagerAdapter pagerAdapter = new TabletPagerAdapter(this);

			viewPager = findViewById(ViewIds.pager);
			viewPager.setAdapter(pagerAdapter);
			// Keeps up to five pages alive on each side of the current one.
			viewPager.setOffscreenPageLimit(5);
			viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageSelected(int position) {
					UniPhoneLog.d(UniphoneMainSmartPhoneActivity.class.getSimpleName(), "Page selected: " + position);
					tabManager.onTabSelected(position);
				}
			});

			tabManager.setPager(viewPager);

			// Bind to the service
			final Intent intent = new Intent(this, UniPhoneService.class);
			getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		} catch (final Exception e) {
			UniPhoneLog.d(this.getClass().getSimpleName(),e.getMessage());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		UniPhoneLog.d(this.getClass().getSimpleName(),"onDestroy()");
		// Unbinds even before a connection arrives; an unbound connection error is logged.
		if (uniPhoneService!= null) {
			uniPhoneService.setUiListener(null);
		}
		try {
			getApplication().unbindService(serviceConnection);
		} catch (final IllegalArgumentException e) {
			UniPhoneLog.e(this.getClass().getSimpleName(),e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (phoneView != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!phoneView.isShown()) {
					onBackPressed();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Only respond to volume keys if the call view is shown and the option is selected
				if (phoneView.isShown() && FeatureManager.getProfile().getVolumeKeyMode() == 2) {
					if (uniPhoneService != null) {
						uniPhoneService.getSipAccount().enableRemoteVolume(true);
					}
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
				if (uniPhoneService != null) {
					uniPhoneService.handleKeyEvent(event);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		UniPhoneLog.d(this.getClass().getSimpleName(),"OnResume()");

		// Visibility state 2 is set before super.onResume.
		VisibilityHandler.setVisibilityState(2, true);
		super.onResume();

		// While bound, the account is deactivated without permission group 1001, or activated when
		// the engine has not started and VoIP login is enabled; while unbound, this resume only
		// binds.
		if (uniPhoneService != null) {
			if (!PermissionHelper.arePermissionsGranted(this, 1001)) {
				uniPhoneService.deactivateAccount();
			} else if (!UniPhoneService.isEngineStarted() && SettingsStore.getInstance().isVoipLoginEnabled()) {
				uniPhoneService.activateAccount();
			}
		} else {
			final Intent intent = new Intent(this, UniPhoneService.class);
			getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
}
