package com.ixsarix.uniphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.ixsarix.uniphone.jni.Csettings;
import stubs.ShadowCphone;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private UniPhoneService service;

    @Before
    public void startApp() throws Exception {
        service = TestProvisioning.startOnWifi(RuntimeEnvironment.getApplication());
    }

    /** The far end hangs up the calls a test made, so the next test starts idle. */
    @After
    public void hangUp() {
        for (ShadowCphone.Call call : ShadowCphone.calls()) {
            ShadowCphone.remoteHangUp(call.id);
        }
        // The ended-call screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // The engine stops; on a device the process then ends with the service.
        service.stopEngine();
        idle();
    }


    private org.robolectric.android.controller.ActivityController<UniphoneMainSmartPhoneActivity> mainScreen;

    private UniphoneMainSmartPhoneActivity openMain() {
        UniphoneLauncherActivity launcher = Robolectric.buildActivity(UniphoneLauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UniphoneMainSmartPhoneActivity.class.getName(), next.getComponent().getClassName());
        mainScreen = Robolectric.buildActivity(UniphoneMainSmartPhoneActivity.class, next).setup();
        idle();
        return mainScreen.get();
    }

    /** What the system does with the service starts the app asked for. */
    private void startServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 1);
            idle();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The engine got the call, once the service (started for the queued call) has registered. */
    private void assertCalled(String number) throws InterruptedException {
        // A registration attempt still pending from the screen's start blocks a new one for 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        startServices();
        await(() -> number.equals(lastCall()));
    }

    /** The number of the engine's newest call (the stand-in's list lives on across tests). */
    private static String lastCall() {
        java.util.List<ShadowCphone.Call> calls = ShadowCphone.calls();
        return calls.isEmpty() ? null : calls.get(calls.size() - 1).info.getNumber();
    }

    /** Lays a view out on a 480 x 800 screen, so lists bind their rows. */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tab in the tab bar and returns the page fragment it shows. */
    private static Fragment openTab(UniphoneMainSmartPhoneActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        idle();
        layOut(main.viewPager);
        idle();
        MainPagerAdapter adapter = (MainPagerAdapter) main.viewPager.getAdapter();
        return adapter.findFragment(main.viewPager.getCurrentItem());
    }

    @Test
    public void mainScreenShowsTheTabs() {
        UniphoneMainSmartPhoneActivity main = openMain();
        int[] tabs = {ViewIds.Tab_Home, ViewIds.Tab_Keypad, ViewIds.Tab_CallLog, ViewIds.Tab_Contacts, ViewIds.Tab_More};
        Class<?>[] pages = {quickcall.HomeCallFragment.class, app.keypad.KeypadFragment.class,
                app.calllog.CallLogFragment.class, app.contacts.ContactBookFragment.class, app.menu.MenuMoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Fragment page = openTab(main, tabs[i]);
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.getView().isShown());
        }
        // A screen binds the service as it is created, and unbinds as it closes, even before the
        // service has connected.
        java.util.List<?> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        int before = bound.size();
        org.robolectric.android.controller.ActivityController<UniphoneMainSmartPhoneActivity> closed =
                Robolectric.buildActivity(UniphoneMainSmartPhoneActivity.class, main.getIntent()).create();
        assertTrue(bound.size() > before);
        closed.start().stop().destroy();
        assertEquals(before, bound.size());
    }

    @Test
    public void mainScreenShowsTheConnectionStatus() throws Exception {
        UniphoneMainSmartPhoneActivity main = openMain();
        android.widget.TextView status = main.findViewById(ViewIds.header_status_widget);
        startServices();
        await(() -> context.getString(StringResourceIds.connection_status_wifi).equals(status.getText().toString()));
        assertTrue(status.isShown());
        TestProvisioning.connect(context, -1, null);
        await(() -> context.getString(StringResourceIds.connection_status_offline).equals(status.getText().toString()));
    }

    @Test
    public void keypadDialsTheTypedNumber() throws Exception {
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment keypad = openTab(main, ViewIds.Tab_Keypad);
        View root = keypad.getView();
        for (int key : new int[] {ViewIds.Key1, ViewIds.Key2, ViewIds.Key3, ViewIds.Key4, ViewIds.Key5, ViewIds.KeyStar}) {
            root.findViewById(key).performClick();
        }
        // The star key shows its keypad glyph, and erase takes it off again.
        android.widget.TextView number = root.findViewById(ViewIds.CallNumberField);
        assertEquals("12345\u2217", number.getText().toString());
        root.findViewById(ViewIds.EraseNumberField).performClick();
        assertEquals("12345", number.getText().toString());
        root.findViewById(ViewIds.Keypad_Call).performClick();
        assertCalled("12345");
    }

    /** Runs the main thread until the condition holds (background tasks run on their own threads). */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The detail screen the main screen asked for, as the system starts it. */
    private static UniphoneDetailsActivity openDetail(android.app.Activity from, int detailView) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(UniphoneDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(detailView, next.getIntExtra("DetailView", 0));
        UniphoneDetailsActivity details = Robolectric.buildActivity(UniphoneDetailsActivity.class, next).setup().get();
        idle();
        return details;
    }

    @Test
    public void callLogListsCallsOpensTheirDetailAndClears() throws Exception {
        app.calllog.CallLogDatabase.getInstance(context).clearAll();
        android.database.sqlite.SQLiteDatabase db = app.calllog.CallLogDatabase.getInstance(context).getWritableDatabase();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("number", "5551234");
        row.put("date", System.currentTimeMillis());
        row.put("duration", 30);
        row.put("calltype", 2);
        db.insert("call_log", null, row);
        row.put("number", "-1");
        row.put("date", System.currentTimeMillis() - 60000);
        row.put("calltype", 1);
        db.insert("call_log", null, row);
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment log = openTab(main, ViewIds.Tab_CallLog);
        ListView list = log.getView().findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // A tap on a number calls it back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("5551234", lastCall());
        // A withheld caller can't be called back: the tap opens the call's detail.
        list.performItemClick(list.getChildAt(1), 1, 1);
        UniphoneDetailsActivity details = openDetail(main, 1);
        assertTrue(details.getFragment() instanceof app.calllog.CallLogDetailFragment);
        await(() -> text(details, ViewIds.call_log_detail_contact_name).equals(details.getString(StringResourceIds.incoming_view_withheld_name)));
        // Delete clears the list after a confirmation.
        main.findViewById(ViewIds.Action_Delete).performClick();
        idle();
        com.afollestad.materialdialogs.MaterialDialog confirm = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
    }

    /** The system's contacts provider, holding two contacts. */
    public static class SystemContacts extends android.content.ContentProvider {
        private static final java.util.List<String> COLUMNS = java.util.Arrays.asList("_id", "contact_id", "lookup",
                "display_name", "starred", "has_phone_number", "in_visible_group", "data1", "data2", "data4");
        private static final Object[][] ROWS = {
            {1L, 1L, "alice", "Alice Example", 0, 1, 1, "5550001", 2, "5550001"},
            {2L, 2L, "bob", "Bob Builder", 0, 1, 1, "5550002", 2, "5550002"}};

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            java.util.List<String> path = uri.getPathSegments();
            String filter = path.contains("filter") ? uri.getLastPathSegment().toLowerCase() : null;
            if (args != null && args.length > 1) filter = args[1].replace("%", "").toLowerCase();
            String lookup = path.contains("lookup") ? path.get(path.indexOf("lookup") + 1) : null;
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("contact_id = (\\d+)").matcher(selection == null ? "" : selection);
            Long contactId = id.find() ? Long.valueOf(id.group(1)) : null;
            for (Object[] row : ROWS) {
                if (filter != null && !row[3].toString().toLowerCase().contains(filter) && !row[7].toString().contains(filter)) continue;
                if (lookup != null && !row[2].equals(lookup)) continue;
                if (contactId != null && !row[1].equals(contactId)) continue;
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int k = COLUMNS.indexOf(columns[i]);
                    values[i] = k < 0 ? null : row[k];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private static RecyclerView contactList(Fragment f) {
        return f.getView().findViewById(ViewIds.contacts_list);
    }

    @Test
    public void contactsListSearchAndDetail() throws Exception {
        Robolectric.buildContentProvider(SystemContacts.class).create(android.provider.ContactsContract.AUTHORITY);
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment book = openTab(main, ViewIds.Tab_Contacts);
        await(() -> contactList(book).getAdapter().getItemCount() == 2);
        // Search opens the contact book with a search field.
        main.findViewById(ViewIds.Action_Search).performClick();
        UniphoneDetailsActivity search = openDetail(main, 8);
        android.widget.EditText field = search.findViewById(ViewIds.Action_SearchField).findViewById(ViewIds.editView);
        field.setText("ali");
        Fragment found = search.getFragment();
        await(() -> contactList(found).getAdapter().getItemCount() == 1);
        layOut(contactList(found));
        // A contact opens its detail, whose number calls it.
        contactList(found).getChildAt(0).performClick();
        UniphoneDetailsActivity detail = openDetail(search, 2);
        assertEquals("Alice Example", text(detail, ViewIds.title));
        RecyclerView numbers = contactList(detail.getFragment());
        numbers.getChildAt(0).performClick();
        idle();
        assertCalled("5550001");
        // The contact closes and the main screen shows the call.
        idle();
        assertTrue(detail.isFinishing());
        Fragment phone = main.getSupportFragmentManager().findFragmentByTag("phoneViewFragment");
        View call = ((com.ixsarix.uniphone.widgets.PhoneViewFlipper) phone.getView().findViewById(ViewIds.uniphone_calls_flipper)).getCurrentView();
        assertTrue(call instanceof com.ixsarix.uniphone.phone.ActiveCallView);
        assertEquals("Alice Example", ((android.widget.TextView) call.findViewById(ViewIds.textview_call_display_name)).getText().toString());
    }

    @Test
    public void homeQuickCallIsSetUpFromContactsAndDials() throws Exception {
        Robolectric.buildContentProvider(SystemContacts.class).create(android.provider.ContactsContract.AUTHORITY);
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment home = openTab(main, ViewIds.Tab_Home);
        assertTrue(home.getView().findViewById(ViewIds.emptyView).isShown());
        // Edit opens the quick calls; an empty slot opens the contact picker.
        home.getView().findViewById(ViewIds.editQuickActionButtons).performClick();
        UniphoneDetailsActivity edit = openDetail(main, 17);
        edit.findViewById(ViewIds.quickAction1).performClick();
        UniphoneDetailsActivity picker = openDetail(edit, 18);
        RecyclerView contacts = contactList(picker.getFragment());
        await(() -> contacts.getAdapter().getItemCount() == 2);
        layOut(contacts);
        contacts.getChildAt(0).performClick();
        idle();
        assertTrue(picker.isFinishing());
        // Back on the home tab the slot calls the contact.
        mainScreen.pause().resume();
        idle();
        View slot = home.getView().findViewById(ViewIds.quickAction1);
        assertTrue(slot.isShown());
        // Edited again, the filled slot asks whether to remove it, by its name.
        home.getView().findViewById(ViewIds.editQuickActionButtons).performClick();
        openDetail(main, 17).findViewById(ViewIds.quickAction1).performClick();
        assertTrue(((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getContentView().getText().toString().contains("Alice"));
        slot.performClick();
        assertCalled("5550001");
    }

    @Test
    public void quickCallSlotsKeepTheirPlacesAfterARemoval() {
        app.settings.AccountSettings slots = app.settings.SettingsStore.getInstance().getSlot();
        slots.setPhoneNumber(2, new com.ixsarix.uniphone.wrappers.PhoneNumber("Mobile", "5550001", "Alice", 1));
        slots.setPhoneNumber(4, new com.ixsarix.uniphone.wrappers.PhoneNumber("Mobile", "5550002", "Bob", 2));
        slots.setPhoneNumber(2, null);
        // After a restart the slots are read back from the store.
        java.util.List<com.ixsarix.uniphone.wrappers.PhoneNumber> stored = app.settings.SettingsStore.getSpeedDialNumbers(slots.getAccountId());
        assertEquals(null, stored.get(2));
        assertEquals("5550002", stored.get(4).m_sNumber);
        // The stored slots outlive the test; the next one starts without quick calls.
        slots.setPhoneNumber(4, null);
    }

    /** Taps an entry of a preference screen. */
    private static void tapEntry(Fragment screen, String key) {
        ((androidx.preference.PreferenceFragmentCompat) screen).findPreference(key).performClick();
        idle();
    }

    @Test
    public void moreSettingsSwitchMobileDataCallsAndHideTheNumber() {
        UniphoneMainSmartPhoneActivity main = openMain();
        tapEntry(openTab(main, ViewIds.Tab_More), "settings");
        UniphoneDetailsActivity settings = openDetail(main, 4);
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        boolean allowed = prefs.getBoolean("settings_sip_advanced_allow_3g_sip", false);
        tapEntry(settings.getFragment(), "settings_sip_advanced_allow_3g_sip");
        // Stored where SettingsMonitor picks it up for the network manager.
        assertEquals(!allowed, prefs.getBoolean("settings_sip_advanced_allow_3g_sip", allowed));
        // "Block caller id" is offered, and the engine reads the switch.
        boolean blocked = Csettings.isCallerIdDeliveryBlocked();
        tapEntry(settings.getFragment(), "settings_sip_advanced_block_caller_id");
        assertEquals(!blocked, Csettings.isCallerIdDeliveryBlocked());
    }

    @Test
    public void moreAccountHomeMobileDataAndDebugScreens() {
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment more = openTab(main, ViewIds.Tab_More);
        // The account shows its own number.
        tapEntry(more, "account");
        UniphoneDetailsActivity account = openDetail(main, 3);
        CharSequence number = ((androidx.preference.PreferenceFragmentCompat) account.getFragment()).findPreference("account_number").getSummary();
        assertTrue(number.toString().replaceAll("[^0-9]", "").endsWith("70000001"));
        // Home settings open the quick call editor.
        tapEntry(more, "home_settings");
        UniphoneDetailsActivity home = openDetail(main, 5);
        tapEntry(home.getFragment(), "quick_actions");
        assertTrue(openDetail(home, 17).getFragment() instanceof quickcall.QuickActionsFragment);
        // The mobile data switch is what the engine reads.
        tapEntry(more, "mobile_data");
        UniphoneDetailsActivity mobileData = openDetail(main, 13);
        boolean allowed = Csettings.isPppEnabled();
        tapEntry(mobileData.getFragment(), "settings_sip_advanced_allow_3g_sip");
        assertEquals(!allowed, Csettings.isPppEnabled());
        // The SMS tab's settings button opens the debug settings, whose switch logs to a file.
        openTab(main, ViewIds.Tab_SMS).getView().findViewById(ViewIds.offlineButton).performClick();
        idle();
        UniphoneDetailsActivity debug = openDetail(main, 12);
        tapEntry(debug.getFragment(), "settings_file_logging_enabled");
        assertTrue(app.permission.PermissionHelper.isFileLoggingEnabled());
    }

    /** More, then Info, then one of its entries: the detail screen that the entry opens. */
    private UniphoneDetailsActivity openInfoEntry(String entry, int detailView) {
        UniphoneMainSmartPhoneActivity main = openMain();
        tapEntry(openTab(main, ViewIds.Tab_More), "info");
        UniphoneDetailsActivity info = openDetail(main, 7);
        tapEntry(info.getFragment(), entry);
        return openDetail(info, detailView);
    }

    @Test
    public void moreInfoOpensHelpPage() {
        UniphoneDetailsActivity help = openInfoEntry("help", 6);
        assertTrue(help.getFragment() instanceof HelpFragment);
        assertTrue(help.findViewById(ViewIds.webview).isShown());
        assertEquals(help.getString(StringResourceIds.menu_more_help_title), text(help, ViewIds.Title));
    }

    @Test
    public void gatePhonesAreAddedToThePhoneBook() throws Exception {
        UniphoneMainSmartPhoneActivity main = openMain();
        tapEntry(openTab(main, ViewIds.Tab_More), "gate_phones");
        UniphoneDetailsActivity gates = openDetail(main, 27);
        gates.findViewById(ViewIds.Action_AddPrireFen).performClick();
        idle();
        androidx.fragment.app.DialogFragment editor = (androidx.fragment.app.DialogFragment)
                gates.getSupportFragmentManager().findFragmentByTag("EditPrireFen");
        View form = editor.getDialog().getWindow().getDecorView();
        ((android.widget.EditText) form.findViewById(ViewIds.editName)).setText("Front gate");
        ((android.widget.EditText) form.findViewById(ViewIds.editNumber)).setText("5557777");
        ((android.widget.EditText) form.findViewById(ViewIds.editCode)).setText("12");
        form.findViewById(ViewIds.acceptBtn).performClick();
        ListView list = ((androidx.fragment.app.ListFragment) gates.getFragment()).getListView();
        // The list shows an "(Empty)" row before the entries.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        app.prirefen.PhoneBookEntry gate = (app.prirefen.PhoneBookEntry) list.getAdapter().getItem(0);
        assertEquals("Front gate", gate.getName());
        assertEquals("12", gate.getCode());
    }

    @Test
    public void ringtoneIsChosenFromTheList() throws Exception {
        UniphoneMainSmartPhoneActivity main = openMain();
        tapEntry(openTab(main, ViewIds.Tab_More), "ringtone");
        UniphoneDetailsActivity ringtones = openDetail(main, 26);
        ListView list = ((androidx.fragment.app.ListFragment) ringtones.getFragment()).getListView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        String before = Csettings.getCurrentRingtone(context);
        int other = list.getCheckedItemPosition() == 0 ? 1 : 0;
        layOut(list);
        list.performItemClick(list.getChildAt(other), other, other);
        String after = Csettings.getCurrentRingtone(context);
        assertTrue(!after.equals(before));
    }

    @Test
    public void contactsPermissionIsAskedFromTheList() throws Exception {
        Robolectric.buildContentProvider(SystemContacts.class).create(android.provider.ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment book = openTab(main, ViewIds.Tab_Contacts);
        RecyclerView list = contactList(book);
        layOut(list);
        View ask = list.findViewById(ViewIds.permissionRequestBtn);
        assertTrue(ask.isShown());
        ask.performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // The user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void moreShareInvitesByEmail() {
        UniphoneMainSmartPhoneActivity main = openMain();
        tapEntry(openTab(main, ViewIds.Tab_More), "share");
        UniphoneDetailsActivity share = openDetail(main, 15);
        tapEntry(share.getFragment(), "email");
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("4670000001"));
    }

    @Test
    public void moreSmsSettingsSwitchDeliveryReports() {
        UniphoneMainSmartPhoneActivity main = openMain();
        tapEntry(openTab(main, ViewIds.Tab_More), "sms_settings");
        UniphoneDetailsActivity sms = openDetail(main, 16);
        boolean reports = Csettings.isSmsDeliveryReportsEnabled();
        tapEntry(sms.getFragment(), "settings_sms_is_delivery_reports_enabled");
        // The engine reads the new value.
        assertEquals(!reports, Csettings.isSmsDeliveryReportsEnabled());
    }

    @Test
    public void callWithoutPhonePermissionExplainsAndAsksForIt() throws Exception {
        Robolectric.buildContentProvider(SystemContacts.class).create(android.provider.ContactsContract.AUTHORITY);
        UniphoneMainSmartPhoneActivity main = openMain();
        RecyclerView list = contactList(openTab(main, ViewIds.Tab_Contacts));
        await(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        list.getChildAt(0).performClick();
        UniphoneDetailsActivity detail = openDetail(main, 2);
        // The user has turned the phone permission off before.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE, true);
        contactList(detail.getFragment()).getChildAt(0).performClick();
        idle();
        android.app.Dialog rationale = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        ((com.afollestad.materialdialogs.MaterialDialog) rationale).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The system's call log provider, holding the rows a test inserts (selections and order are SQL). */
    public static class SystemCallLog extends android.content.ContentProvider {
        private android.database.sqlite.SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table calls (_id integer primary key, number text, type integer, date integer, duration integer, subscription_id text)");
            return true;
        }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A device without a phone radio: the call log tab reads the system's call log. */
    private void systemCallLog(Object[]... calls) {
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(android.telephony.TelephonyManager.PHONE_TYPE_NONE);
        Robolectric.buildContentProvider(SystemCallLog.class).create(android.provider.CallLog.AUTHORITY);
        for (Object[] call : calls) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put(android.provider.CallLog.Calls.NUMBER, (String) call[0]);
            row.put(android.provider.CallLog.Calls.TYPE, (Integer) call[1]);
            row.put(android.provider.CallLog.Calls.DATE, (Long) call[2]);
            row.put(android.provider.CallLog.Calls.DURATION, 20);
            row.put(android.provider.CallLog.Calls.PHONE_ACCOUNT_ID, context.getString(StringResourceIds.subscription_id));
            context.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, row);
        }
    }

    @Test
    public void systemCallLogListsCallsAndCallsBack() throws Exception {
        long now = System.currentTimeMillis();
        systemCallLog(new Object[] {"5551111", android.provider.CallLog.Calls.MISSED_TYPE, now - 60000},
                new Object[] {"5552222", android.provider.CallLog.Calls.OUTGOING_TYPE, now});
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment log = openTab(main, ViewIds.Tab_CallLog);
        assertTrue(log instanceof app.calllog.CallLogFragment2);
        ListView list = log.getView().findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        layOut(list);
        // Newest first.
        assertEquals("5552222", ((android.widget.TextView) list.getChildAt(0).findViewById(ViewIds.call_log_entry_name)).getText().toString());
        assertEquals("5551111", ((android.widget.TextView) list.getChildAt(1).findViewById(ViewIds.call_log_entry_name)).getText().toString());
        // The missed calls tab shows the missed one.
        log.getView().findViewById(ViewIds.btn_call_log_missed_calls).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        // A tap calls the number back.
        layOut(list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("5551111", lastCall());
    }

    @Test
    public void moreInfoAboutShowsNameAndVersion() {
        UniphoneDetailsActivity about = openInfoEntry("about", 14);
        assertEquals(about.getString(StringResourceIds.menu_more_subinfo_about_title), text(about, ViewIds.Title));
        androidx.preference.Preference version = ((androidx.preference.PreferenceFragmentCompat) about.getFragment()).findPreference("about_version");
        assertEquals(about.getString(StringResourceIds.app_name), version.getTitle().toString());
        assertEquals("1.0", version.getSummary().toString());
    }


    @Test
    public void systemCallLogPermissionIsAskedFromTheList() throws Exception {
        systemCallLog(new Object[] {"5551111", android.provider.CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis()});
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CALL_LOG);
        UniphoneMainSmartPhoneActivity main = openMain();
        Fragment log = openTab(main, ViewIds.Tab_CallLog);
        ListView list = log.getView().findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        View ask = log.getView().findViewById(ViewIds.permissionRequestBtn);
        assertTrue(ask.isShown());
        ask.performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_CALL_LOG, request.requestedPermissions[0]);
        // The user allows it in the system's dialog, over the main screen.
        mainScreen.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        mainScreen.resume();
        await(() -> list.getAdapter().getCount() == 1);
    }
}
