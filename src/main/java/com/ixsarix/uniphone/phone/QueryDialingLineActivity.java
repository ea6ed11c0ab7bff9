/*
 * Dialog-style activity that asks which line to place a call on, listing the lines from
 * TelephonyApi for the callee named in the intent extras. The first row hands the call to the
 * app's own main activity; any other row places or dials it through the system with that row's
 * subscription, and the choice is stored on UniPhoneService. On pause it reports the chosen index,
 * -1 or -2 to UniPhoneService with its starting intent and finishes, so it never stays in the
 * background.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsarix.uniphone.BoolResourceIds;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.OutgoingCallReceiver;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniphoneMainSmartPhoneActivity;
import com.ixsarix.uniphone.UniphoneMainTabletActivity;
import com.ixsarix.uniphone.ViewIds;

import app.permission.PermissionHelper;
import telephony.PhoneManagerProvider;
import app.settings.SettingsStore;
import subscriptions.SubscriptionTag;
import app.telephony.SimOperatorUtils;
import app.telephony.TelephonyApi;
import app.analytics.VisibilityHandler;

public class QueryDialingLineActivity extends androidx.appcompat.app.AppCompatActivity  {
    /**
     * Row clicked, or -1 when none; reported from onPause.
     */
    private int selectedIndex = -1;
    /**
     * Set by a back press and by any row click; onPause reports -2 unless it is true.
     */
    private boolean backPressed = false;

    private String buildCallTitle(String calleeName, String calleeNumber)
    {
        // The name is preferred over the number; both are non-null because onCreate turns missing
        // extras into empty strings.
        String title =  getString(StringResourceIds.action_call) + ": ";
        if (calleeName.length() > 0)
            title += " " + calleeName;
        else
            title += " " + calleeNumber;
        return title;
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedIndex = -1;

        final Context appContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.fragment_alertlistdialog);
        TextView tvMessage = (TextView) findViewById(ViewIds.message);

        String temp = getIntent().getStringExtra("callee_name");
        final String calleeName = temp != null ? temp : "";
        temp = getIntent().getStringExtra("callee_number");
        final String number = temp != null ? temp : "";

        String title = buildCallTitle(calleeName, number);
        tvMessage.setText(title);

        // Initialised with the application context before the click handler checks permission
        // 1012.
        PermissionHelper.initialize(appContext);
        final TelephonyApi telephonyApi = SimOperatorUtils.create(appContext, SettingsStore.getInstance(),
                PhoneManagerProvider.create(appContext));

        try {
            SubscriptionListAdapter adapter = new SubscriptionListAdapter(this, LayoutIds.subscription_item,android.R.id.icon, android.R.id.title, telephonyApi.getLines(this));

            ListView listView = (ListView) findViewById(ViewIds.list);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    backPressed = true;
                    Uri uri = Uri.fromParts("tel", number, null);
                    // Row 0 is the app's own line: the main activity gets an ACTION_CALL with the
                    // tel URI and the InterceptedCall extra, and -1 is stored as the dialing line.
                    if (i == 0) {
                        Context context = appContext;
                        Class<?> intentClass = context.getResources().getBoolean(
                                BoolResourceIds.IsTablet) ? UniphoneMainTabletActivity.class
                                : UniphoneMainSmartPhoneActivity.class;
                        android.content.Intent intent = new android.content.Intent(appContext, intentClass);
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_CALL);
                        intent.setData(uri);
                        intent.putExtra("InterceptedCall", true);
                        appContext.startActivity(intent);
                        UniPhoneService.setDialingLineResult(-1);
                        selectedIndex = 0;
                    }
                    else {
                        //*** Get SubscriptionId from SubscriptionList
                        int subscriptionId = ((SubscriptionTag) view.getTag()).getSubscriptionId();

                        // The number is registered with OutgoingCallReceiver before any system
                        // call intent is started for it.
                        OutgoingCallReceiver.skipInterceptForNumber(number);
                        Intent intent = null;
                        //*** only call directly for the default subscription, else open the dialer
                        if ((subscriptionId == telephonyApi.getNetworkType()) && PermissionHelper.arePermissionsGranted(appContext, 1012)) {
                            try {
                                intent = new Intent(Intent.ACTION_CALL, uri);
                                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (SecurityException err) {
                                intent = new Intent(Intent.ACTION_DIAL, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            intent = new Intent(Intent.ACTION_DIAL, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        // Reached after either intent, so the row's subscription id is stored
                        // whether the call was placed or only dialed.
                        UniPhoneService.setDialingLineResult(subscriptionId);
                        selectedIndex = i;
                    }
                    // Finishing leads to onPause, which reports the index.
                    QueryDialingLineActivity.this.finish();
                    return;
                }
            });
        } catch (java.lang.InstantiationException |java.lang.SecurityException err) {
            // If the adapter or its line list cannot be built, the activity closes without showing
            // a list.
            finish();
        }
    }

    @Override
    protected void onPause() {
        UniPhoneLog.d("QueryDialingLineActivity result: ", String.valueOf(selectedIndex));
        VisibilityHandler.setVisibilityState(View.GONE, false);
        // -2 when the activity is left without a selection or back press
        UniPhoneService.onQueryDialingResult(backPressed ? selectedIndex : -2, getIntent());
        // Finishing here closes the dialog whenever it loses the foreground, even without a
        // choice.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume() {
        VisibilityHandler.setVisibilityState(View.GONE, true);
        super.onResume();
    }

}
