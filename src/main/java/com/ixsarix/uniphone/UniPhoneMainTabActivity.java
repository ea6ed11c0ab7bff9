/*
 * Provides the shared base of the tabbed main screen, which hosts a tab pager and an overlaid
 * phone view fragment and drives both from one call state. Dial requests, engine callbacks,
 * activity results and back presses all funnel into onStateChanged. That method records the state,
 * shows or hides the phone view, switches call-transfer mode and removes tabs. Connectivity and
 * airplane-mode events only mark that a reload is needed. The activity is then rebuilt at once if
 * the network is unregistered, or else when the state next returns to idle.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.calllog.CallLogRefresher;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.ActiveCallView;
import com.ixsarix.uniphone.phone.CallQueue;
import com.ixsarix.uniphone.phone.PhoneViewFragment;
import com.ixsarix.uniphone.phone.ServiceProvider;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.Contact;
import app.platform.DeviceChecks;
import app.network.DnsServersProvider;
import app.permission.CallStateListener;
import app.permission.PermissionHelper;
import app.permission.ServiceEventListener;
import profile.IPhoneProfile;
import app.settings.SettingsStore;
import app.settings.SimController;
import app.tabbar.ScreenCallbacks;
import app.tabbar.TabBarController;
import app.tabbar.TabBarHost;
import app.analytics.VisibilityHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: each subclass decides what a launch intent does through handleLaunchIntent, which runs
 * on a fresh creation and for every new intent.
 */
@SuppressWarnings("deprecation")
abstract public class UniPhoneMainTabActivity extends BaseCallActivity implements ViewTreeObserver.OnGlobalLayoutListener, 
ServiceProvider, CallStateListener, ServiceEventListener {

    private static final String TAG = "UniPhoneMainTabActivity";
    
    ViewPager2 viewPager = null;
    RelativeLayout phoneView = null;
    /**
     * SMS tab arguments held until onResumeFragments delivers them.
     */
    Bundle pendingArguments = null;
    UniPhoneService uniPhoneService = null;
    PhoneViewFragment phoneViewFragment = null;
    TabBarController tabManager = null;
    /**
     * Set by connectivity, data and airplane-mode events, and acted on when the call state next
     * becomes idle, where a true value triggers reloadAndRecreate.
     */
    private boolean refreshNeeded = false;
    /**
     * True while a restored call state other than 0 or 1 keeps the phone view hidden. While it is
     * set, onStateChanged treats a request for state 1 as no change. It is cleared by the call
     * header click, by back press in a non-idle state, or by a transition to state 0.
     */
    private boolean phoneViewSuppressed = false;

    /**
     * Only on devices flagged by DeviceChecks at API level M or lower, this asks the user to add
     * the app to the system's protected-apps list. The skip flag is stored after the positive
     * button or when the settings screen cannot be resolved. Cancel stores nothing, so the dialog
     * returns on the next resume.
     */
    private void showProtectedAppsDialog() {
    	if (!DeviceChecks.isHuawei() || Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
    		return;

    	SharedPreferences preferences = getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
        boolean skipMessage = preferences.getBoolean("skipProtectedAppsMessage", false);
        
        if (skipMessage)
            return;
        
        final SharedPreferences.Editor editor = preferences.edit();
        
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

        if (!canHandleIntent(intent)) {
        	editor.putBoolean("skipProtectedAppsMessage", true);
            editor.apply();
            return;
        }
        
        final Activity activity = this;
        
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.backgroundColorRes(ColorResources.backgroundColor);
        dialogBuilder.title(StringResourceIds.wizard_huawei_protected_apps_title);
        dialogBuilder.titleColorRes(ColorResources.backgroundContentColor);
        dialogBuilder.contentColorRes(ColorResources.backgroundSecondaryContentColor);
        dialogBuilder.content(String.format(
                getString(StringResourceIds.wizard_huawei_protected_apps), getString(StringResourceIds.app_name)));
        dialogBuilder.positiveColorRes(ColorResources.DialogButtonColor);
        dialogBuilder.positiveText(StringResourceIds.wizard_huawei_protected_apps_button);
        dialogBuilder.negativeColorRes(ColorResources.DialogButtonColor);
        dialogBuilder.negativeText(StringResourceIds.cancel_button);
        dialogBuilder.autoDismiss(true);
        dialogBuilder.btnSelector(DrawableRes.list_selector);

        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            	launchProtectedAppsSettings();
                editor.putBoolean("skipProtectedAppsMessage", true);
                editor.apply();
                SimController settings = SettingsStore.getInstance();
                if (settings.shouldShowNotification(getApplicationContext()) && !settings.isConnected())
                	activity.moveTaskToBack(true);
                dialog.dismiss();
            }
        });

        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        
        MaterialDialog dialog = dialogBuilder.build();
        
        dialog.show();
    }
    
    /**
     * Serial number of the current user profile, passed to the am command's --user option; a
     * missing service or any failure yields an empty string.
     */
    @TargetApi(17)
    private String getUserSerialNumber() {
        UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        if (userManager == null)
            return "";
        try {
            return String.valueOf(userManager.getSerialNumberForUser(android.os.Process.myUserHandle()));
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * Starts the protected-apps activity through an am start shell command instead of
     * startActivity; an IOException is ignored, so a failed launch goes unnoticed.
     */
    private void launchProtectedAppsSettings() {
        try {
        	String part2 = "/.optimize.process.ProtectActivity";
        	String part1 = "am start -n com.huawei.systemmanager";
            String command = part1 + part2 + " --user " + getUserSerialNumber();
            Runtime.getRuntime().exec(command);
        } catch (IOException ignored) {
        }
    }
    
    private boolean canHandleIntent(Intent intent) {
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, flags);
        return (list.size() > 0);
    }
    
    /**
     * Each airplane-mode change marks a reload. If the network is no longer registered the
     * activity is rebuilt now, otherwise the rebuild waits for the idle case in onStateChanged.
     */
    private final BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNeeded = true;
            if (!UniPhoneService.isNetworkRegistered()) {
                reloadAndRecreate();
            }
        }

    };

    /**
     * runOnUiThread lets callbacks from any thread use this. Adapter items are cleared before
     * recreate(). With no adapter nothing happens, and refreshNeeded stays set for a later idle
     * transition.
     */
    private void reloadAndRecreate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainPagerAdapter adapter = (MainPagerAdapter)viewPager.getAdapter();
                if (null != adapter) {
                    adapter.clearItems();
                    recreate();
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    abstract void handleLaunchIntent(Intent intent);
    
    @Override
    public TabBarHost getPresenter() {
        return tabManager;
    }

	/**
	 * The connection, disconnection and data callbacks only mark a reload, which then happens at
	 * the next idle state.
	 */
	@Override
    public void onConnected() {
		refreshNeeded = true;
    }

	@Override
    public void onDisconnected() {
		refreshNeeded = true;
    }

	@Override
	public void onDataEnabled() {
		refreshNeeded = true;
	}
    
	@Override
	public void onRefresh() {
		refreshNeeded = true;
		if (!UniPhoneService.isNetworkRegistered())
			reloadAndRecreate();
	}
	
	@Override
	public void onPermissionResult(int action, boolean isMultiCall) {
		super.onPermissionResult(action, isMultiCall);
		
		switch(action) {
		case 1001:
			TabBarController tabManager = this.tabManager;
			if (tabManager != null)
				tabManager.onPageSelected(ViewIds.Tab_More);
			if (null != uniPhoneService && UniPhoneService.isEngineStarted())
				uniPhoneService.deactivateAccount();
			break;
		}
	}
	
	/**
	 * Multiple calls are refused while the phone view fragment is visible, and in that case the
	 * visibility handler is told not to send the app to the background.
	 */
	@Override
	public boolean isMultiCallSupported() {
		if (null != phoneViewFragment && phoneViewFragment.isVisible()) {
			VisibilityHandler.setSendToBackground(false);
			return false;
		}
		return true;
	}

	/**
	 * Each branch sets one fullscreen flag and clears the other, so showing the blank view makes
	 * the window fullscreen and hiding it forces it back out.
	 */
	public void setBlankViewVisible(boolean show) {
		View view = (View)findViewById(ViewIds.blank);
		if (view != null) {
			view.setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	public void dispatchTabEvent(int tabId, int event, int action) {
		TabBarController tabManager = this.tabManager;
		if (null != tabManager)
			tabManager.setBadge(tabId, event, action);
	}

	@Override
	public void onDataDisabled() {
		refreshNeeded = true;
	}

	/**
	 * The changed number reaches the SMS tab as a one-item Addresses list with tab action 10,
	 * after that tab is selected.
	 */
	@Override
	public void onNumberChanged(String number) {
        ArrayList<String> addresses = new ArrayList<String>();
		addresses.add(number);
		Bundle extras = new Bundle();
		extras.putStringArrayList("Addresses", addresses);
		tabManager.onPageSelected(ViewIds.Tab_SMS);
		tabManager.onTabAction(ViewIds.Tab_SMS, 10, extras);
	}
	
	@Override
	public UniPhoneService getUniPhoneService() {
		return uniPhoneService;
	}

    @Override
    public void onCallPlaced(String name, String number) {
        prepareVoipCall(name, number);
    }

    /**
     * When the engine runs, preparation is skipped if VoIP is not ready, the number is an SOS
     * number, it must be dialled over the cellular phone, or the cellular phone is not idle. With
     * the engine stopped, preparation always proceeds. The phone fragment then switches to view 3,
     * and an ActiveCallView result shows the pre-dial screen and moves to state 1.
     */
    public void prepareVoipCall(String name, String number) {
    	IPhoneProfile settings = FeatureManager.getProfile();
    	String normNumber = settings.normalizeNumber(number);
    	
    	if (UniPhoneService.isEngineStarted() && (!Csettings.getVoipIsReady(this) || CcellPhone.isSosNumber(normNumber) || 
    			Cphone.shallBeDialledWithCellPhone(normNumber) || !CcellPhone.isIdle())) {
    		UniPhoneLog.d(TAG, "Skip preparing for Voip Call");
    		return;
    	}
    	ActiveCallView callView = (ActiveCallView)phoneViewFragment.switchView(3);
    	if (null != callView) {
    		UniPhoneLog.d(TAG, "Preparing Voip Call");
        	CcallInfo callInfo = new CcallInfo(name, 3, name, "", normNumber, "", 0L);
        	callView.showPreDialingView(callInfo);
        	onStateChanged(1);
    	}
    }
    
    @Override
    public void onDialNumber(String number) {
    	SimController settings = SettingsStore.getInstance();
		// The call is refused unless VoIP is usable and a network is available.
		if (!settings.isVoipUsable() || !DnsServersProvider.isNetworkAvailable(getApplicationContext())) {
			UiUtilities.showToastWithArg(this, StringResourceIds.phone_res_service_is_currently_not_available, PermissionHelper.getAppName(this));
			return;
		}

    	Contact contact = ContactLookup.lookupContact(this, number);
    	String normNumber;
		switch (callState) {
			case 1:
			case 3:
				normNumber = FeatureManager.getProfile().normalizeNumber(number);
				Cphone.dialCallIfReady(this, normNumber, contact.getName(), String.valueOf(contact.getType()), false);
				break;
			case 2:
				if (activeCall == null) return;
				// Dialing the active call's own number compares the raw, not normalized, number.
				// On a match it calls transferCalls with the active and held calls if there is a
				// held call, and returns without preparing a call view.
				if (activeCallInfo != null && activeCallInfo.getNumber().equals(number)) {
					if (heldCall != null)
						Cphone.transferCalls(activeCall, heldCall);
					return;
				}
				normNumber = FeatureManager.getProfile().normalizeNumber(number);
				Cphone.transferCall(activeCall, normNumber, contact.getName());
				break;
			case 0:
				UniPhoneLog.d(TAG, "Put Call on Queue!");
				CallQueue.callWhenReady(this, contact);
				return;
			default:
				return;
		}
		// Reached only after a dial in state 1 or 3 or a transfer in state 2, so the call view
		// gets the normalized number.
		prepareVoipCall(contact.getName(), normNumber);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	case 4:
    		switch (resultCode) {
    		case Activity.RESULT_OK:
    			if (data != null) {
    				String number = data.getStringExtra("Number");
    				String name = data.getStringExtra("Name");
    				if (name == null) name = number;
				    if (number != null)
					    prepareVoipCall(name, number);
    			}
    			onStateChanged(callState);
    			break;
    		case 1:
				int tabId = data.getIntExtra("TabId", 0);
				Bundle args = data.getBundleExtra("Arguments");
				if (tabId > 0 && args != null)
					tabManager.dispatchTabEvent(tabId, resultCode, args);
    			break;
    		}
    		break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	
    	if (tabManager.onBackPressed())
    		return;

    	if (uniPhoneService != null) {
	        if (phoneViewFragment != null) {
	        	switch (callState) {
	        	case 0:
	        		break;
		        case 1:
		            return;
	        	default:
	                phoneViewSuppressed = false;
	                if (UniPhoneService.isNetworkRegistered()) {
	                    onStateChanged(1);
	                }
	                else {
	                    onStateChanged(0);
	                    CallQueue.clearPendingCall();
	                }
	                return;
                }
        	}
    		if (SettingsStore.getInstance().isVoipLoginEnabled()) {
    			moveTaskToBack(true);
    			return;
    		}
            uniPhoneService.stopIfNotNeeded();
    	}
    	super.onBackPressed();
    }
    
    /**
     * From API level O a service started this way must be a foreground service, hence
     * startForegroundService there and startService below it.
     */
    void startPhoneService() {

    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent itm = new Intent(this, UniPhoneService.class);
       	 	startForegroundService(itm);
    	}
    	else {
    		Intent itm = new Intent(this, UniPhoneService.class);
            startService(itm);
    	}

    	UniPhoneLog.d(TAG, "UniPhoneService started");
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	FeatureManager.initialize(this);

    	UniPhoneLog.d(TAG, "UniPhoneMainTabActivity onCreate");
    	
    	startPhoneService();
    	
        IPhoneProfile settings = FeatureManager.getProfile();

        if (savedInstanceState == null) {
        	try {
        		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	View focusedView = this.getCurrentFocus();
	        	if (inputMethodManager != null && focusedView != null)
	        		inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        	}
        	catch(Exception ignored) {
        		
        	}
        }
        
        try {

        	bindCallHeader(new View.OnClickListener() {
    			@Override
                public void onClick(View v) {
    				phoneViewSuppressed = false;
    				onStateChanged(1);
                }
            });
        	
        	FragmentManager fragmentManager = getSupportFragmentManager();
        	
        	if (savedInstanceState == null)
        		settings.addShortcuts(this, tabManager);
        	else {
        		settings.onCreateShortcuts(this, savedInstanceState, tabManager);
        		phoneViewFragment = (PhoneViewFragment)fragmentManager.findFragmentByTag("phoneViewFragment");
        	}

        	phoneView = (RelativeLayout)findViewById(ViewIds.phoneView);
        	if (phoneView != null && savedInstanceState == null) {
            	phoneView.setVisibility(View.INVISIBLE);
            	UniPhoneLog.d(TAG, "Hide PhoneView");
            }

        	if (phoneViewFragment == null) {
        		phoneViewFragment = new PhoneViewFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(ViewIds.phoneViewContent, phoneViewFragment, "phoneViewFragment");
                transaction.commit();
        	}
        	
        	if (savedInstanceState == null)
        		handleLaunchIntent(getIntent());
            else if (viewPager.getCurrentItem() == 0)
                tabManager.onTabSelected(0);
        
            try {
            	// The airplane-mode receiver is registered only when the device supports it and
            	// the slot has VoIP login enabled.
            	if (DeviceChecks.isAirplaneModeSupported() && SettingsStore.getInstance().getSlot().getVoipLoginEnabled()) {
            		final IntentFilter filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            		registerReceiver(airplaneModeReceiver, filter);
            	}
            } catch (IllegalStateException ignore) {
        
            }
    	}
        catch (Exception e) {
        	UniPhoneLog.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
    	UniPhoneLog.d(TAG, "onDestroy()");
    	
    	try {
    		// The same condition is checked again here. An IllegalArgumentException, thrown when
    		// the receiver was never registered, is ignored.
    		if (DeviceChecks.isAirplaneModeSupported() && SettingsStore.getInstance().getSlot().getVoipLoginEnabled())
    			unregisterReceiver(airplaneModeReceiver);
        } catch (IllegalStateException | IllegalArgumentException ignore) {
          // ignore
        }
    	
    	super.onDestroy();
    }

	@Override
	public void onGlobalLayout() {
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onPause() {
    	VisibilityHandler.setVisibilityState(2, false);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean isPhoneViewVisible = false;
        callState = savedInstanceState.getInt("InCallState", 0);
        switch (callState) {
        	case 1:
        		isPhoneViewVisible = true;
        		break;
        	case 0:
        		break;
        	default:
        		phoneViewSuppressed = true;
        }
        if (isPhoneViewVisible) {
        	phoneView.setVisibility(View.VISIBLE);
        	UniPhoneLog.d(TAG, "Show PhoneView");
        }
        else {
            phoneView.setVisibility(View.INVISIBLE);
        	updateCallHeader(callState);
            UniPhoneLog.d(TAG, "Hide PhoneView");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        showProtectedAppsDialog();
        super.onResume();
    }

    @Override
    public void onResumeFragments() {
    	super.onResumeFragments();
    	if (pendingArguments != null) {
			tabManager.onTabAction(ViewIds.Tab_SMS, 10, pendingArguments);
			pendingArguments = null;
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putBoolean("PhoneViewVisibility", (phoneView != null && phoneView.isShown()));
    	outState.putInt("InCallState", callState);
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Contact contact = CallQueue.getPendingContact();
        if (contact != null) {
            UniPhoneLog.d(TAG, "Prepare Call view ahead of register process");
            CcallInfo callInfo = new CcallInfo(contact.getName(), 3, contact.getName(), "", contact.getNumber(), "", 0L);
            phoneViewFragment.onCallPreDial(true, callInfo);
        }
    }

    @Override
    public void onStateChanged(int curState) {

    	// A pending switch to the phone view is ignored while the phone view is suppressed
    	if (curState == 1 && phoneViewSuppressed) curState = callState;

    	if (curState == callState) {
    		if (callState == 1) {
    			// Hide soft keyboard
		        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        View focusedView = this.getCurrentFocus();
		        if (inputMethodManager != null && focusedView != null)
		        	inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		        
		        if (phoneViewSuppressed)
		        	return;
		        phoneView.setVisibility(View.VISIBLE);
		        UniPhoneLog.d(TAG, "Show PhoneView");
		        updateCallHeader(curState);
    		}
    		return;
    	}

    	if (callState == 2)
    		Cphone.setCallTransfer(false);
    	
    	callState = curState;
        
        MainPagerAdapter adapter = (MainPagerAdapter)viewPager.getAdapter();
        if (adapter != null) {
        	try {
        		// Only a current page fragment implementing ScreenCallbacks is notified, and a
        		// failed cast or lookup is swallowed.
        		ScreenCallbacks callback = (ScreenCallbacks)adapter.findFragment(viewPager.getCurrentItem());
	        	if (callback != null)
	        		callback.onPageChanged(callState);
        	}
        	catch (Exception ignored) {
        		// no call backs
        	}
        }
        
        if (callState != 1)
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
    	switch (callState) {
    	// Idle resets suppression, clears the call lists and status icon, runs any pending reload
    	// and hides the phone view. It also closes the request-code-4 activity and refreshes the
    	// call-log list, unwrapping it from a SplitFragment when the tab holds one.
    	case 0:
    		phoneViewSuppressed = false;
    		onCallsChanged(null, null, null, null);
            if (statusIcon != null)
                statusIcon.setVisibility(View.GONE);
    		if (refreshNeeded)
    			reloadAndRecreate();
    		phoneView.setVisibility(View.INVISIBLE);
        	UniPhoneLog.d(TAG, "Hide PhoneView");
            finishActivity(4);
            CallLogRefresher fragment = null;
            if (null != adapter) {
	            try {
		            Fragment tmp = (Fragment)adapter.findFragment(tabManager.indexOfId(ViewIds.Tab_CallLog));
		            if (tmp instanceof SplitFragment) {
		            	tmp =  (Fragment)((SplitFragment)tmp).getMainFragment();
		            	fragment = (CallLogRefresher)tmp;
		            } else if (tmp != null) {
		            	fragment = (CallLogRefresher)tmp;
		            }
            	}
	        	catch (IndexOutOfBoundsException ex) {
	        		UniPhoneLog.w(TAG, ex.getMessage());
	        	}
	        }
            if (null != fragment)
            	fragment.updateList(true);
    		break;
    	// Besides showing the phone view, this calls onTabRemoved for the More tab and closes the
    	// request-code-4 activity.
    	case 1:
	        // Hide soft keyboard
	        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        View view = this.getCurrentFocus();
	        if (inputMethodManager != null && view != null)
	        	inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        phoneViewSuppressed = false;
		    phoneView.setVisibility(View.VISIBLE);
        	UniPhoneLog.d(TAG, "Show PhoneView");
	        tabManager.onTabRemoved(ViewIds.Tab_More);
            finishActivity(4);
    		break;
    	case 2:
    		// State 2 turns call transfer on and falls through to state 3, so both hide the phone
    		// view and call onTabRemoved for the call-log and contacts tabs.
    		Cphone.setCallTransfer(true);
    	case 3:
    		phoneView.setVisibility(View.INVISIBLE);
    		UniPhoneLog.d(TAG, "Hide PhoneView");
	        tabManager.onTabRemoved(ViewIds.Tab_CallLog);
	        tabManager.onTabRemoved(ViewIds.Tab_Contacts);
	        break;
    	default:
    		break;
    	}

        updateCallHeader(curState);
    }
    
}
