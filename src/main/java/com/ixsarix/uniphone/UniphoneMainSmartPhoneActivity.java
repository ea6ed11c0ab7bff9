/*
 * Main tabbed screen for phone-sized devices: onCreate builds a SmartPhoneTabBar over a ViewPager2
 * with a MainPagerAdapter and binds UniPhoneService, whose connection stores the service in
 * uniPhoneService and registers this activity as its UI listener. handleLaunchIntent turns launch
 * intents into a tab selection, an opened SMS conversation, account details, answering or
 * rejecting a call, or dialing. With a single tab, refreshTitleBar hides the tab bar and lets the
 * title toolbar switch page 0 between that tab's feature and page 24.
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
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import app.analytics.VisibilityHandler;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.tabbar.ActionItem;
import app.tabbar.SmartPhoneTabBar;
import app.telephony.SimOperatorUtils;
import app.telephony.TelephonyApi;
import app.platform.InterceptDelay;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.CallView;
import com.ixsarix.uniphone.sms.Conversation;
import com.ixsarix.uniphone.sms.SmsDatabase;
import com.ixsarix.uniphone.widgets.TitleToolbar;
import com.ixsarix.uniphone.wrappers.CcallId;
import telephony.PhoneManagerProvider;

public class UniphoneMainSmartPhoneActivity extends UniPhoneMainTabActivity {

	/**
	 * One connection object serves every bind in onCreate, onResume and onPermissionRequest and
	 * the unbind in onDestroy.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			UniPhoneService.UniPhoneBinder service = (UniPhoneService.UniPhoneBinder) binder;
			// Casts the binder to UniPhoneBinder; a binder of any other type would throw
			// ClassCastException.
			uniPhoneService = service.getService();
			if (uniPhoneService != null) {
				uniPhoneService.setUiListener(UniphoneMainSmartPhoneActivity.this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Leaves the field null so the next onResume binds again.
			uniPhoneService = null;
		}
	};

	/**
	 * Picks the header layout: a first tab of Tab_More selects that page and marks the bar ready;
	 * exactly one tab hides the tab bar and lets the toolbar drive page 0; otherwise the toolbar
	 * is hidden.
	 */
	private void refreshTitleBar() {
		TitleToolbar titleToolbar = findViewById(ViewIds.titlebar);
		ActionItem first = tabManager.getItem(0);
		if (first != null && first.getId() == ViewIds.Tab_More) {
			tabManager.onPageSelected(ViewIds.Tab_More);
			tabManager.onTabBarReady();
		} else if (tabManager.getItemCount() == 1) {
			tabManager.setTabBarHidden(true);
			ActionItem item = tabManager.getItem(0);
			if (item != null) {
				titleToolbar.setTitle(item.getType());
				titleToolbar.show();
				titleToolbar.showSettings();

				// Settings puts page 24 in slot 0 under the settings title and swaps the settings
				// button for back; the id check skips setItem when page 24 is already there.
				titleToolbar.setOnSettingClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						titleToolbar.setTitle(StringResourceIds.menu_more_app_settings_title);
						titleToolbar.showBackButton();
						titleToolbar.hideSettings();

						// Update the pager contents
						tabManager.onTabsHidden();
						MainPagerAdapter pagerAdapter = (MainPagerAdapter)viewPager.getAdapter();
						if (pagerAdapter != null && pagerAdapter.getItemIdAt(0) != 24L) {
							pagerAdapter.setItem(24, 0);
						}
					}
				});

				// Back undoes the settings view: it restores the tab's title and, only if slot 0
				// still holds page 24, puts back the feature page mapped from the tab id.
				titleToolbar.setBackButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ActionItem item = tabManager.getItem(0);
						if (item != null) {
							titleToolbar.setTitle(item.getType());
							titleToolbar.hideBackButton();
							titleToolbar.showSettings();

							// Update the pager contents
							MainPagerAdapter pagerAdapter = (MainPagerAdapter)viewPager.getAdapter();
							if (pagerAdapter != null && pagerAdapter.getItemIdAt(0) == 24L){
								int tabId = TabFragments.getFeatureIdForTab(UniphoneMainSmartPhoneActivity.this.getActivity(), item.getId());
								pagerAdapter.setItem(tabId, 0);
							}
						}
					}
				});

				titleToolbar.hideBackButton();

				int tabId = TabFragments.getFeatureIdForTab(UniphoneMainSmartPhoneActivity.this.getActivity(), item.getId());
				final MainPagerAdapter pagerAdapter = (MainPagerAdapter)viewPager.getAdapter();
				// setItem runs only when slot 0 holds a different id, so repeated refreshes do not
				// reload an unchanged page.
				if (pagerAdapter != null && pagerAdapter.getItemIdAt(0) != tabId) {
					pagerAdapter.setItem(tabId, 0);
				}
			}
		} else {
			titleToolbar.hide();
		}
	}

	@Override
	public boolean shouldShowCallHeader() {
		TitleToolbar titleToolbar = findViewById(ViewIds.titlebar);
		return titleToolbar.getVisibility() != View.VISIBLE
			|| titleToolbar.getBackButton().getVisibility() != View.VISIBLE;
	}

	@Override
	public void showCallStatus(int index, int status, int callCount) {
		// Not implemented on smartphone
	}

	@Override
	public void showCallError(int event, int callId) {
		// Not implemented on smartphone
	}

	@Override
	public void showCallNotice(int slot, String title, boolean isCallAnswered) {
		// Not implemented on smartphone
	}

	@SuppressLint("MissingPermission")
	@Override
	void handleLaunchIntent(Intent intent) {
		// This value gates the CallLog branch and later chooses between refreshTitleBar and the
		// default-tab setup.
		boolean accountVerified = SettingsStore.getInstance().shouldShowNotification(this);
		if (uniPhoneService != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
			uniPhoneService.refreshConnectivity();
		}

		int startTab;
		final int tabId = intent.getIntExtra("StartTab", 0);
		// The call log is opened only when accountVerified is false, and this branch skips the
		// final header setup.
		if (tabId == ViewIds.Tab_CallLog && !accountVerified) {
			UniPhoneLog.d(this.getClass().getSimpleName(),"Launching CallLog");
			startTab = ViewIds.Tab_CallLog;
			tabManager.onPageSelected(startTab);
			return;

		} else if (tabId == ViewIds.Tab_SMS && UniPhoneService.isSmsEnabled()) {
			UniPhoneLog.d(this.getClass().getSimpleName(), "Launching SMS conversation");
			startTab = ViewIds.Tab_SMS;
			// The unseen conversation is opened automatically only when the app is not
			// network-registered and the conversation has at most two participants; it is marked
			// read before the bundle is built.
			if (!UniPhoneService.isNetworkRegistered()) {
				final Conversation conversation = SmsDatabase.getUnseenConversations();
				if (conversation != null && conversation.getParticipantCount() <= 2) {
					SmsDatabase.markConversationAsRead(conversation.getThreadId());
					final Bundle bundle = new Bundle();
					bundle.putStringArrayList("Addresses", conversation.getAddresses());
					// SyncSize is the conversation's item count plus 25; for example, 7 items give
					// 32.
					bundle.putInt("SyncSize", 25 + conversation.getItemCount());

					// While the tabs are not ready yet, keep the bundle for later
					if (tabManager.getItemCount() == 0) {
						// pendingArguments keeps the bundle until tabs exist; a second launch
						// before then overwrites it.
						pendingArguments = bundle;
					} else {
						tabManager.onTabAction(startTab, 10, bundle);
					}
				}
			}
			tabManager.onPageSelected(startTab);
		} else if (tabId == ViewIds.Tab_More || "com.ixsarix.uniphone.intent.action.SHOW_BALANCE".equals(intent.getAction())) {
			// During a call (callState not 0) this branch does nothing, and because the chain has
			// already matched, the call view is not restored either.
			if (BaseCallActivity.callState == 0) {
				// Only do this when not in a call
				UniPhoneLog.d(this.getClass().getSimpleName(), "Launching Account Details");
				startTab = ViewIds.Tab_More;
				tabManager.onPageSelected(startTab);
				if (getResources().getBoolean(BoolResourceIds.display_account_number)) {
					tabManager.onTabAction(startTab, 13, null);
				}
			}
		} else if (Intent.ACTION_CALL_BUTTON.equals(intent.getAction())) {
			UniPhoneLog.d(this.getClass().getSimpleName(),"ACTION_CALL_BUTTON:");

			final String callAction = intent.getStringExtra("CallAction");
			// A CallAction is ignored when no call is active or when the value is neither Answer
			// nor Reject; exceptions from the native calls are swallowed.
			if (callAction != null) {
				try {
					if (CallView.activeCallId != null) {
						switch (callAction) {
							case "Answer":
								// Answer an incoming call
								VisibilityHandler.setSendToBackground(true);
								// With both a second and a background call id, the background call
								// is passed with true; otherwise a new empty CcallId is passed
								// with false.
								if (CallView.secondCallId != null && CallView.backgroundCallId != null) {
									Cphone.answerCall2(CallView.activeCallId, CallView.backgroundCallId, true);
								} else {
									Cphone.answerCall2(CallView.activeCallId, new CcallId(), false);
								}
								break;
							case "Reject":
								// Reject an incoming call
								Cphone.ignoreCall(CallView.activeCallId);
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
			VisibilityHandler.setSendToBackground(!VisibilityHandler.isUniPhoneInForeground());
			final Uri uri = intent.getData();
			if (uri != null) {
				// The scheme-specific part is the number; for example, for tel:5551234 it is
				// 5551234.
				final String number = uri.getSchemeSpecificPart();
				UniPhoneLog.d(this.getClass().getSimpleName(),"Calling: " + number);
				final boolean isInterceptedCall = intent.getBooleanExtra("InterceptedCall", false);
				if (isInterceptedCall) {
					// For an intercepted call with a positive delay, any non-idle call is ended
					// first and dialing waits that many milliseconds; a delay of 0 or less dials
					// at once.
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

		// With accountVerified the header is rebuilt. Otherwise the default tab (Home if
		// configured, else Keypad) is shown only while the lifecycle is still CREATED, so later
		// intents keep the current tab.
		if (accountVerified) {
			refreshTitleBar();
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
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.uniphone_maintabview_activity);

		// Any exception while building the pager or binding is logged rather than rethrown, so
		// super.onCreate still runs.
		try {
			this.tabManager = new SmartPhoneTabBar(this);

			final MainPagerAdapter pagerAdapter = new MainPagerAdapter(this);

			viewPager = findViewById(ViewIds.pager);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(1);
			viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// With more than one tab, the tab bar resets when the page comes to rest
					// (offset 0) and hides while it moves.
					if (tabManager.getItemCount() > 1) {
						if (positionOffset == 0) {
							// At rest
							tabManager.onTabsReset();
						} else {
							// Is scrolling or being dragged
							tabManager.onTabsHidden();
						}
					}
				}

				@Override
				public void onPageSelected(int position) {
					UniPhoneLog.d(UniphoneMainSmartPhoneActivity.class.getSimpleName(), "Page selected: " + position);
					tabManager.onTabSelected(position);
				}
			});
			tabManager.setPager(viewPager);
			if (tabManager.getItemCount() == 1) {
				refreshTitleBar();
			}

			// Bind to the service
			final Intent intent = new Intent(this, UniPhoneService.class);
			getApplication().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		} catch (final Exception e) {
			UniPhoneLog.d(this.getClass().getSimpleName(),e.getMessage());
		}
		// super.onCreate runs last, after tabManager and viewPager are assigned.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		UniPhoneLog.d(this.getClass().getSimpleName(),"onDestroy()");
		// Unbinding happens even if the connection has not delivered a service yet. The
		// IllegalArgumentException from an unbound connection is logged rather than thrown.
		if (uniPhoneService != null) {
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
					final TitleToolbar titleToolbar = findViewById(ViewIds.titlebar);
					if (titleToolbar != null
						&& titleToolbar.getVisibility() == View.VISIBLE) {
						final View backButton = titleToolbar.getBackButton();
						if (backButton.getVisibility() == View.VISIBLE) {
							backButton.performClick();
							return true;
						}
					}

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

		VisibilityHandler.setVisibilityState(2, true);
		super.onResume();

		// While bound, the account is deactivated without permission group 1001; with it, the
		// account is activated when the engine has not started and VoIP login is enabled. While
		// unbound, this resume only binds.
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
