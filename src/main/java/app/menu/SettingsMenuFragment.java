/*
 * Builds the settings menu of the More tab and trims it to what the current features, permissions
 * and SIM lines allow. On each start the screen is cleared, and refreshMenu inflates the
 * preference resource again and runs hideUnavailablePreferences to remove, disable or chain
 * entries. refreshMenu then attaches one shared click listener and one shared change listener to
 * each remaining top-level entry. The change listener accepts every value and may show a warning
 * for intercept. The click listener logs state and, for the caller ID entry, offers a dialog of
 * the account's numbers and stores the chosen one. Resume and pause report visibility state 32768.
 */
package app.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import app.analytics.VisibilityHandler;
import app.telephony.TelephonyApi;
import app.tabbar.StubPreferenceFragment;

import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.ResourceIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.ContactNumberAdapter;
import com.ixsarix.uniphone.provisioning.cms.CallerIdTask;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsMenuFragment extends StubPreferenceFragment
{
   /**
    * Root of the last inflated resource. hideUnavailablePreferences and the caller ID dialog both
    * read it, and onStart empties it before each rebuild.
    */
   private PreferenceScreen preferenceScreen;

   /**
    * Returns false, meaning the menu is shown, only when a service exists, permission set 1002 is
    * granted and at least one condition holds: anonymous calls are not blocked, calling is
    * allowed, the service is available, or caller ID selection is provisioned. For example, a
    * granted service with anonymous calls not blocked returns false without checking the rest, and
    * a null service returns true.
    */
   static boolean shouldHideMenu(UniPhoneService service)
   {
      if (service != null && PermissionHelper.arePermissionsGranted(service, 1002))
         if (!FeatureManager.isAnonymousCallsBlocked() || FeatureManager.isCallingAllowed() || FeatureManager.isServiceAvailable(service)
            || Csettings.getProvisionedAllowCallerIdSelection(service))
            return false;
         else
            return true;
      else
         return true;
   }

   /**
    * Runs after each inflation and changes the fresh entries in place. Without a context it
    * returns early and leaves every entry in place.
    */
   private void hideUnavailablePreferences()
   {
      UniPhoneLog.d("MenuMoreSettingsFragment", "prepareMenu()");

      Context context = getContext();

      if (context == null)
         return;

      // The block caller ID switch is removed when anonymous calls are blocked.
      if (FeatureManager.isAnonymousCallsBlocked())
      {
         Preference item = preferenceScreen.findPreference("settings_sip_advanced_block_caller_id");
         if (item != null)
            preferenceScreen.removePreference(item);
      }

      boolean callingAllowed = FeatureManager.isCallingAllowed();
      // restricted holds the negation of arePermissionsGranted(context, 1009). When it is true,
      // the intercept and preferred-line entries are disabled instead of being tied to intercept.
      boolean restricted = !PermissionHelper.arePermissionsGranted(context, 1009);
      // Intercept is removed outright when calling is not allowed. It is only disabled when
      // calling is allowed and either permission set 1009 is missing or the stored settings
      // disallow outgoing calls.
      if (!callingAllowed)
      {
         Preference item = preferenceScreen.findPreference("is_intercept_enabled");
         if (item != null)
            preferenceScreen.removePreference(item);
      }
      else if (restricted || !SettingsStore.getInstance().areOutgoingCallsAllowed())
      {
         Preference item = preferenceScreen.findPreference("is_intercept_enabled");
         if (item != null)
            item.setEnabled(false);
      }


      // With caller ID selection provisioned, the entry's summary shows the active caller ID in
      // national form. Otherwise the entry is removed.
      if (Csettings.getProvisionedAllowCallerIdSelection(context))
      {
         Preference item = preferenceScreen.findPreference("set_caller_id");
         if (item != null)
            item.setSummary(PhoneNumber.NumberToNational(context, Csettings.getProvisionedActiveCallerId(context),
               "+"));
      }
      else
      {
         Preference item = preferenceScreen.findPreference("set_caller_id");
         if (item != null)
            preferenceScreen.removePreference(item);
      }

      UniPhoneService service = UniPhoneService.getInstance();
      // The preferred line entry is removed when the service is unavailable. When the service is
      // available and calling is allowed, the entry is disabled under restriction or else made
      // dependent on intercept, so it is enabled only while intercept is on.
      if (!FeatureManager.isServiceAvailable(service))
      {
         Preference item = preferenceScreen.findPreference("settings_misc_prefered_line");
         if (item != null)
            preferenceScreen.removePreference(item);
      }
      else
      {
         if (callingAllowed)
         {
            Preference item = preferenceScreen.findPreference("settings_misc_prefered_line");
            if (item != null)
               if (restricted)
               {
                  item.setEnabled(false);
               }
               else
                  item.setDependency("is_intercept_enabled");
         }
      }

      // The SIM line count decides the final layout and may remove the single-line entry
      // configured above. With 0 lines both preferred line entries are removed, with 1 only the
      // single-line entry is kept, and with 2 or more only the multi-SIM entry is kept. The kept
      // entry gets the same restricted-or-dependent treatment, but only when calling is allowed.
      if (FeatureManager.isServiceAvailable(service))
      {
         Preference item;
         TelephonyApi lineManager = service.getLineManager();
         int activeSimLines = 0;
         try
         {
            // A SecurityException leaves the count at 0, so both preferred line entries are
            // removed.
            activeSimLines = lineManager.onLinesUpdated();
         }
         catch (SecurityException ignored)
         {
         }

         if (activeSimLines == 0)
         {
            item = preferenceScreen.findPreference("settings_misc_prefered_line");
            if (item != null)
               preferenceScreen.removePreference(item);
            item = preferenceScreen.findPreference("settings_misc_prefered_line_multisim");
            if (item != null)
               preferenceScreen.removePreference(item);
         }
         else
         {
            if (activeSimLines == 1)
            {
               item = preferenceScreen.findPreference("settings_misc_prefered_line_multisim");
               if (item != null)
                  preferenceScreen.removePreference(item);
               if (callingAllowed)
               {
                  item = preferenceScreen.findPreference("settings_misc_prefered_line");
                  if (item != null)
                     if (restricted)
                        item.setEnabled(false);
                     else
                        item.setDependency("is_intercept_enabled");
               }
            }
            else
            {
               item = preferenceScreen.findPreference("settings_misc_prefered_line");
               if (item != null)
                  preferenceScreen.removePreference(item);
               if (callingAllowed)
               {
                  item = preferenceScreen.findPreference("settings_misc_prefered_line_multisim");
                  if (item != null)
                     if (restricted)
                        item.setEnabled(false);
                     else
                        item.setDependency("is_intercept_enabled");
               }
            }
         }
      }
      else
      {
         Preference item = preferenceScreen.findPreference("settings_misc_prefered_line");
         if (item != null)
            preferenceScreen.removePreference(item);
         item = preferenceScreen.findPreference("settings_misc_prefered_line_multisim");
         if (item != null)
            preferenceScreen.removePreference(item);
      }
   }

   private void refreshMenu()
   {
      // Inflation adds to any existing screen, which is why onStart clears it before each call.
      addPreferencesFromResource(ResourceIds.menu_more_settings);
      BaseCallActivity activity = (BaseCallActivity) getActivity();
      if (activity != null)
         activity.showCallError(ViewIds.Tab_More, StringResourceIds.menu_more_settings_title);
      preferenceScreen = (PreferenceScreen) findPreference("root");
      // Must run after preferenceScreen is assigned, since it looks entries up through that field.
      // It also runs before the listener loop, so removed entries get no listeners.
      hideUnavailablePreferences();
      if (preferenceScreen != null)
      {
         Preference.OnPreferenceClickListener clickListener = createPreferenceClickListener();
         Preference.OnPreferenceChangeListener changeListener = createPreferenceChangeListener();
         int mSize = preferenceScreen.getPreferenceCount();
         // Only direct children of root are visited. Entries inside nested groups get no listener
         // from here.
         for (int i = 0; i < mSize; i++)
         {
            Preference pref = preferenceScreen.getPreference(i);
            pref.setOnPreferenceClickListener(clickListener);
            pref.setOnPreferenceChangeListener(changeListener);
         }
      }
   }

   private Preference.OnPreferenceChangeListener createPreferenceChangeListener()
   {
      return new Preference.OnPreferenceChangeListener()
      {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue)
         {
            // Because true is returned below, every change is stored. The switch only logs and,
            // for intercept, may show a warning.
            String key = preference.getKey();
            UniPhoneLog.d("MenuMoreSettingsFragment", "onPreferenceChange " + key);
            Context context = getContext();
            if (context == null)
               return true;
            switch (key)
            {
               case "settings_sip_advanced_block_caller_id":
                  UniPhoneLog.d("MenuMoreSettingsFragment", "" + Csettings.isCallerIdDeliveryBlocked(context));
                  break;
               case "settings_sip_advanced_allow_3g_sip":
                  UniPhoneLog.d("MenuMoreSettingsFragment", "" + PermissionHelper.isSip3gAllowed());
                  break;
               case "is_intercept_enabled":
                  {
                     UniPhoneLog.d("MenuMoreSettingsFragment", "" + Csettings.isInterceptEnabled(context));
                     // Change listeners run before the new value is persisted, so this check sees
                     // the state from before the tap. The warning shows when that earlier state is
                     // off.
                     if (!Csettings.isInterceptEnabled(context))
                     {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                        builder.backgroundColorRes(ColorResources.backgroundColor);
                        builder.contentColorRes(ColorResources.backgroundContentColor);
                        builder.content(StringResourceIds.menu_more_subsettings_intercept_warning);
                        builder.positiveColorRes(ColorResources.secondaryColor);
                        builder.positiveText(StringResourceIds.ok);
                        builder.autoDismiss(true);
                        builder.btnSelector(DrawableRes.list_selector);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                           @Override
                           public void onClick(MaterialDialog dialog, DialogAction dialogAction)
                           {
                              dialog.dismiss();
                           }
                        });
                        builder.cancelable(true);
                        // The dialog has a single OK button that only dismisses it and does not
                        // undo the change.
                        MaterialDialog theDialog = builder.build();
                        theDialog.show();
                     }
                  }
            }
            return true;
         }
      };
   }

   private Preference.OnPreferenceClickListener createPreferenceClickListener()
   {
      return new Preference.OnPreferenceClickListener()
      {
         @Override
         public boolean onPreferenceClick(final Preference preference)
         {
            String key = preference.getKey();
            UniPhoneLog.d("MenuMoreSettingsFragment", "onPreferenceClick " + key);
            Context context = getContext();
            if (context == null)
               return true;
            // A key that matches no case does nothing, and the click still counts as handled.
            switch (key)
            {
               case "is_intercept_enabled":
                  UniPhoneLog.d("MenuMoreSettingsFragment", "" + Csettings.isInterceptEnabled(context));
                  break;
               case "settings_sip_advanced_block_caller_id":
                  UniPhoneLog.d("MenuMoreSettingsFragment", Csettings.isCallerIdDeliveryBlocked(getContext()) + "");
                  break;
               case "settings_sip_advanced_allow_3g_sip":
                  UniPhoneLog.d("MenuMoreSettingsFragment", "" + PermissionHelper.isSip3gAllowed());
                  break;
               case "set_caller_id":
                  List<PhoneNumber> phoneNumbers = new ArrayList<>();
                  // Numbers come from the settings slot in stored order. The first gets the
                  // account number label and each later one the extension label, and each is shown
                  // in national form.
                  final List<String> numbers = SettingsStore.getInstance().getSlot().getMsisdns();
                  // The list may end with an empty entry, which also ends the scan
                  for (int i = 0; i < numbers.size(); i++)
                  {
                     String number = numbers.get(i);
                     if (number.length() <= 0)
                        break;
                     String numberType = context.getString(i == 0 ? StringResourceIds.menu_more_account_number_label
                        : StringResourceIds.menu_more_ext_account_label);
                     phoneNumbers.add(new PhoneNumber(numberType, PhoneNumber.NumberToNational(context, number,
                        "+")));
                  }
                  // If building the number adapter throws InstantiationException, no dialog is
                  // shown.
                  try
                  {
                     final ContactNumberAdapter numberAdapter = new ContactNumberAdapter(context,
                        LayoutIds.contact_list_single_number_item, phoneNumbers);
                     // No selection callback is given to the builder, because row taps are handled
                     // by the adapter's own click listener set below.
                     MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .backgroundColorRes(ColorResources.backgroundColor)
                        .title(StringResourceIds.contact_details_select_number)
                        .titleColorRes(ColorResources.backgroundContentColor)
                        .contentColorRes(ColorResources.backgroundContentColor)
                        .adapter(numberAdapter, null);

                     final MaterialDialog dialog = builder.build();
                     numberAdapter.setOnItemClickListener(new View.OnClickListener()
                     {
                        @Override
                        public void onClick(View v)
                        {
                           // The tapped row carries its number as the view tag. That number is
                           // compared with the stored numbers up to the first empty one, and the
                           // matching position i becomes the active caller ID index.
                           String number = (String) v.getTag();
                           if (number != null)
                              for (int i = 0; i < numbers.size(); i++)
                              {
                                 String num = numbers.get(i);
                                 if (num.length() <= 0)
                                    break;
                                 if (num.equals(number))
                                 {
                                    Context context = getContext();
                                    // Stores the index, refreshes the entry's summary from the
                                    // newly stored caller ID, and then starts CallerIdTask with
                                    // the same index.
                                    Csettings.setProvisionedActiveCallerId(i);
                                    Preference item = preferenceScreen.findPreference("set_caller_id");
                                    if (item != null)
                                       item.setSummary(PhoneNumber.NumberToNational(context,
                                          Csettings.getProvisionedActiveCallerId(context),
                                          "+"));
                                    dialog.dismiss();
                                    new CallerIdTask(context, 0, i).execute();
                                    break;
                                 }
                              }
                           // The dialog is dismissed after every tap, whether or not a number
                           // matched.
                           dialog.dismiss();
                        }
                     });
                     dialog.show();
                  }
                  catch (java.lang.InstantiationException ignored)
                  {
                  }
                  break;
            }
            return true;
         }
      };
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      FragmentActivity activity = getActivity();
      if (activity == null)
         return;
      RecyclerView listView = this.getListView();
      // Adds a vertical divider between the rows of the preference list.
      listView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
   }

   @Override
   public void onPause()
   {
      VisibilityHandler.setVisibilityState(32768, false);
      super.onPause();
   }

   @Override
   public void onResume()
   {
      VisibilityHandler.setVisibilityState(32768, true);
      super.onResume();
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Clears the build left by onCreatePreferences or by the previous start, so each start
      // re-evaluates features, permissions and SIM lines from scratch.
      PreferenceScreen screen = this.preferenceScreen;
      if (screen != null)
         screen.removeAll();
      refreshMenu();
   }

   @Override
   public void onCreatePreferences(Bundle bundle, String s)
   {
      refreshMenu();
   }

}
