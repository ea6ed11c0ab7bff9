/*
 * Runs a single SMS conversation screen: choosing recipients in an address bar, showing the
 * message list, and composing and storing drafts. onCreateView inflates the views and creates the
 * conversation, then onActivityCreated runs initializeList, initializeActionBar and
 * updateOfflineBanner in that order, because each needs the views and fields set before it.
 * setConversation binds the shared Conversation to the list, composer, title and service listener,
 * and setUiState decides which of the address bar, message list and composer are visible. Service
 * callbacks for SMS events update the list, and several of them move onto the UI thread first.
 * saveDraft stores or discards the composer text on pause, on back and after a message is queued.
 */
package com.ixsarix.uniphone.sms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DialogParams;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.BaseCallActivity;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.phone.ContactNumberAdapter;
import com.ixsarix.uniphone.phone.contacts.ContactLookup;
import com.ixsarix.uniphone.phone.contacts.ContactProvider;
import com.ixsarix.uniphone.sms.atlas.AtlasSmsAddressBar;
import com.ixsarix.uniphone.sms.atlas.AtlasSmsComposer;
import com.ixsarix.uniphone.sms.atlas.AtlasSmsFetchLayout;
import com.ixsarix.uniphone.sms.atlas.AtlasSmsRecyclerView;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.Csms;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import app.sms.list.ContactSource;
import app.analytics.VisibilityHandler;
import app.contacts.ContactsLookup;
import app.contacts.NameLookupTask;
import app.decorations.MessageListDecoration;
import app.network.SipRegisterManager;
import app.permission.PermissionHelper;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.jni.Csettings;
import app.sms.SmsEventListener;
import app.sms.SmsMessage2;
import app.sms.SmsTable;
import app.tabbar.ActionButtonFactory;
import app.tabbar.ActionItem;
import app.tabbar.StubFragment;
import app.tabbar.TabBarHost;
import app.tasks.ActivationTask;
import app.tasks.TaskListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for SMS events, conversation changes, name lookup results and preference
 * changes, and every one of these feeds the same view and draft state.
 */
public class SmsConversationDetailFragment extends StubFragment implements SmsEventListener, ConversationListener, TaskListener<Contact, String>, SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Assigned in onActivityCreated by casting the host activity, so this fragment needs a
	 * BaseCallActivity host.
	 */
	private BaseCallActivity activity;
	private View rootView;
	/**
	 * Created in onCreateView only when null and replaced by setConversation, so it is kept when
	 * the view is inflated again.
	 */
	private Conversation conversation;
	private AtlasSmsAddressBar addressBar;
	private AtlasSmsFetchLayout fetchLayout;
	private AtlasSmsRecyclerView recyclerView;
	private AtlasSmsComposer composer;
	/**
	 * Set only when the service instance exists while initializeList runs; saveDraft passes drafts
	 * to it.
	 */
	private SmsEventHandler smsHistory;
	private ProgressBar progressBar;
	private View offlineDropdown;
	private TextView offlineText;
	private Button offlineButton;
	/**
	 * Created only when an existing thread is reopened from a list of addresses.
	 */
	private ConversationLoader conversationLoader;
	private ContactProvider contactSuggester;
	/**
	 * Null until initializeActionBar runs, which is why setUiState and updateCallActionVisibility
	 * check it first.
	 */
	private TabBarHost actionBar = null;
	/**
	 * Compared in onCreateView to decide whether the layout must be inflated again.
	 */
	private int lastOrientation = 0;
	/**
	 * setUiState skips a value equal to this one, so the initial value is never applied by a plain
	 * call to setUiState.
	 */
	private UiState uiState = UiState.ADDRESS;
	/**
	 * Holds the draft text last loaded from the database, so setConversation can tell whether the
	 * composer still shows that draft unchanged.
	 */
	private String lastDraft = "";
	private final String logTag = getClass().getSimpleName();

	/**
	 * Reads saved state first and falls back to the fragment arguments; only saved state supplies
	 * SyncSize, so arguments always use 25. When neither bundle exists it returns before the
	 * listeners, message list and composer are bound.
	 */
	private void initializeList(Bundle bundle)
	{
		UniPhoneLog.d(logTag, "initializeList");

		int syncSize = 25;
		addressBar = rootView.findViewById(ViewIds.conversation_launcher);
		contactSuggester = new ContactProvider(activity);
		addressBar.init(contactSuggester);
		addressBar.setPermissionHandler(activity);
		if (bundle == null) {
			bundle = getArguments();
			if (bundle == null) {
				return;
			}
		} else {
			syncSize = bundle.getInt("SyncSize", 25);
		}
		// With NewConversation the addresses go straight into the conversation; otherwise the
		// thread is loaded in the background and the screen stays EMPTY until
		// ConversationLoader.onTaskComplete installs the result.
		boolean createConversation = bundle.getBoolean("NewConversation", false);
		ArrayList<String> numbers = bundle.getStringArrayList("Addresses");
		if (numbers !=  null && numbers.size() > 0) {
			if(createConversation) {
				conversation.initAddresses(numbers);
				uiState = UiState.ADDRESS_COMPOSER;
			} else {
				Context context = getContext();
				if(context != null) {
					uiState = UiState.EMPTY;
					UniPhoneLog.d(logTag, "AsyncTaskStarted");
					conversationLoader = new ConversationLoader(context);
					// The numbers are put into international form with a "+" prefix before they
					// are handed to the task along with syncSize.
					ArrayList<String> internationalAddresses = PhoneNumber.NumberListToInternational(context, numbers, "+");
					new AddressesTask(conversationLoader, internationalAddresses, syncSize).execute();
				}
			}
		}
		addressBar.setOnParticipantSelectionChangeListener(new AtlasSmsAddressBar.OnParticipantSelectionChangeListener()
		{
			@Override
			public void onParticipantRemoved(int viewId)
			{
				// Removes the address by the chip's view id, so the conversation and the address
				// bar stay in step.
				conversation.removeAddress(viewId);
				updateCallActionVisibility();
				updateTitle();
			}
		});
		addressBar.setOnSuggestionItemClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Contact contact = (Contact) v.getTag();
				// Works on a new list so that removing numbers does not change the contact's own
				// list.
				List<PhoneNumber> numbers = new ArrayList<>(contact.getPhoneNumbers(v.getContext()));
				// Numbers already in the conversation are dropped, and the count left picks the
				// path: one is added directly, several open a picker, none shows a toast.
				for (Iterator<PhoneNumber> i = numbers.iterator(); i.hasNext();) {
					PhoneNumber p = i.next();
					if (conversation.hasAddress(p.m_sNumber)) {
						i.remove();
					}
				}
				if (numbers.size() == 1) {
					PhoneNumber value = numbers.get(0);
					contact.setNumber(value);
					// The address is added only when the bar accepted the participant, but
					// setConversation still runs so the view is refreshed.
					if (addressBar.addParticipant(value)) {
						conversation.addAddress(value.getNumber());
					}
					setConversation(conversation);
				} else if (numbers.size() > 1) {
					final Context context = v.getContext();
					try {
						ContactNumberAdapter adapter = new ContactNumberAdapter(context, LayoutIds.contact_list_single_number_item, numbers);
						final MaterialDialog dialog = new MaterialDialog.Builder(context)
								.backgroundColorRes(ColorResources.backgroundColor).title(StringResourceIds.contact_details_select_number)
								.titleColorRes(ColorResources.backgroundContentColor).contentColorRes(ColorResources.backgroundContentColor)
								.adapter(adapter, null)
								.build();
						adapter.setOnItemClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								PhoneNumber number = (PhoneNumber) view.getTag();
								if (number != null) {
									contact.setNumber(number);
									if (addressBar.addParticipant(number)) {
										conversation.addAddress(number.getNumber());
									}
									setConversation(conversation);
								}
								// The picker closes even when the clicked row carries no number.
								dialog.dismiss();
							}
						});
						dialog.show();
					} catch (java.lang.InstantiationException e) {
						// The number picker could not be created; nothing is added
					}
				} else {
					UiUtilities.showToast(activity, StringResourceIds.sms_address_already_added);
				}
			}
		});
		// Kept in a local because inside the anonymous listener "this" refers to the listener.
		final SmsConversationDetailFragment fragment = this;
		addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Either the Done action or the Enter key starts a lookup, and the event is
				// consumed even when the text is empty.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String address = v.getText().toString();
					if(address.length() > 0) {
						// The lookup result returns to this fragment's onTaskComplete, with the
						// typed text as the task key.
						NameLookupTask lookupTask = new NameLookupTask(fragment,address);
						lookupTask.execute();
					}
					return true;
				}
				return false;
			}
		});
		fetchLayout = rootView.findViewById(ViewIds.historic_sync_layout);
		fetchLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Older messages are fetched only while getHistoricSyncStatus returns 0; any
					// other status ignores the pull gesture.
					if (recyclerView.getHistoricSyncStatus() == 0) {
						ContactSource adapter = recyclerView.getAdapter();
						if (adapter == null) {
							return;
						}
						new ConversationLoadTask(fetchLayout, adapter).execute();
					}
				}
			});
		// The refresh listener reads recyclerView only when it fires, by which time this
		// assignment has run.
		recyclerView = rootView.findViewById(ViewIds.messages_list);
		recyclerView.setUpAdapter();
		recyclerView.addDecorators(new MessageListDecoration());
		composer = (AtlasSmsComposer) rootView.findViewById(ViewIds.message_composer);
		UniPhoneService service = UniPhoneService.getInstance();
		if (service != null) {
			smsHistory = service.getSmsHandler();
		}
		composer.setUpViews();
		// Picks the state from the participant count and list size: on focus with two participants
		// and no messages it gives ADDRESS_CONVERSATION_COMPOSER, with messages
		// CONVERSATION_COMPOSER, and with one participant ADDRESS.
		composer.setOnMessageEditTextFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				ContactSource adapter = recyclerView.getAdapter();
				int itemCount = (adapter == null) ? 0 : adapter.getItemCount();
				if (hasFocus) {
					if (conversation.getParticipantCount() > 1) {
						setUiState((itemCount == 0) ? UiState.ADDRESS_CONVERSATION_COMPOSER : UiState.CONVERSATION_COMPOSER);
					} else {
						setUiState(UiState.ADDRESS);
					}
					updateTitle();
				} else {
					// Losing focus with no messages and more than one participant keeps the
					// composer visible with the address bar; any messages switch to the
					// conversation view.
					if (itemCount == 0 && conversation.getParticipantCount() > 1) {
						setUiState(UiState.ADDRESS_COMPOSER);
					} else if (itemCount > 0) {
						setUiState(UiState.CONVERSATION_COMPOSER);
					} else {
						setUiState(UiState.ADDRESS);
					}
				}
			}
		});
		boolean enabled = UniPhoneService.isSmsEnabled();
		// The composer is enabled only when the engine has started and SMS is enabled.
		composer.setEnabled(!UniPhoneService.isEngineStarted() || !enabled ? false : true);
		// offlineText was found in onCreateView; when the time-to-live setting is 0 its hint is
		// replaced here.
		if(Csettings.getSmsTimeToLive() == 0) {
			offlineText.setText(StringResourceIds.sms_disabled_hint);
		}
		offlineButton = rootView.findViewById(ViewIds.offlineButton);
		if (offlineButton != null) {
			offlineButton.setVisibility(UniPhoneService.isVoipReady() ? View.VISIBLE : View.GONE);
			offlineButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Hands action code 12 to the tab host for the More tab.
					actionBar.onTabAction(ViewIds.Tab_More, 12, null);
				}
			});
		}
		offlineDropdown.setVisibility(enabled? View.GONE : View.VISIBLE);
		// Applies the uiState chosen above to the views, which a direct setUiState call with an
		// unchanged value would skip.
		resetUiState();
		UniPhoneLog.d(logTag, "initializeList - end");
	}

	private void resetUiState()
	{
		// Set a different state first so that setUiState applies the target state
		UiState originalState = uiState;
		// For example, a stored ADDRESS_COMPOSER is first replaced by EMPTY, so the following
		// setUiState(ADDRESS_COMPOSER) differs from the current state and its visibility is
		// applied.
		if(uiState == UiState.EMPTY) {
			uiState = UiState.ADDRESS;
			setUiState(UiState.EMPTY);
		} else {
			uiState = UiState.EMPTY;
			setUiState(originalState);
		}
	}

	/**
	 * Marks the conversation read both in memory and in the database; an empty thread id skips
	 * both.
	 */
	private void markCurrentConversationAsRead()
	{
		Conversation chat = conversation;
		if (chat != null) {
			String id = chat.getThreadId();
			if(id.length() > 0) {
				UniPhoneLog.d(logTag, "markCurrentConversationAsRead: " + id);
				conversation.markAsRead();
				SmsDatabase.markConversationAsRead(id);
			}
		}
	}

	/**
	 * Attaches the conversation with this fragment as its listener, enables the address bar only
	 * while there are no messages, and binds the list and composer.
	 */
	private void setConversation(Conversation value)
	{
		UniPhoneLog.d(logTag, "setConversation");

		conversation = value;
		Context context = getContext();
		if(context != null) {
			conversation.attach(context, this);
		}
		addressBar.setEnabled(conversation.getItemCount() <= 0 ? true : false);
		fetchLayout.setRecyclerView(recyclerView);
		recyclerView.setConversation(conversation);
		String message = null;
		Bundle bundle = getArguments();
		if(bundle != null) {
			message = bundle.getString("Message");
		}
		// Without a "Message" argument, the stored draft wins when the composer is empty or still
		// shows lastDraft; for example, a composer showing "hi" equal to lastDraft with a stored
		// draft "hello" gets "hello", but typed text "hey" is kept.
		if(message == null) {
			Csms draftItem = SmsDatabase.getDraftForConversation(conversation.getThreadId());
			message = composer.getDraftMessage();
			if((draftItem != null) &&
					((message == null) || (message.equals(lastDraft)))) {
				message = draftItem.getMessage();
				lastDraft = message;
			} else if(message == null) {
				message = "";
			}
		}
		composer.setConversation(conversation, message);
		updateCallActionVisibility();
		updateTitle();
		// Registers this fragment with the service for the thread id; when the service is missing,
		// the retry below repeats every 100 ms and reads the conversation field at the time it
		// runs.
		UniPhoneService service = UniPhoneService.getInstance();
		if(service != null && conversation != null) {
			service.sendSmsMessageWithId(this, conversation.getThreadId());
		} else {
			UniPhoneLog.w(logTag, "Failed to Register SmsConversationDetailChangeListener, Trying again in 100ms");
			final Handler handler = new Handler();
			final SmsConversationDetailFragment fragment = this;
			// Retry the registration until the service is available
            handler.postDelayed(new Runnable()
            {
				@Override
				public void run()
				{
					UniPhoneService service = UniPhoneService.getInstance();
					if(service != null) {
						service.sendSmsMessageWithId(fragment, conversation.getThreadId());
					} else {
						UniPhoneLog.w(getClass().getSimpleName(), "Failed to register ConversationChangeListener, Trying again in 100ms");
						handler.postDelayed(this, 100);
					}
				}
			}, 100);
		}
		// No addresses gives ADDRESS, addresses without messages give ADDRESS_COMPOSER, and
		// anything else gives CONVERSATION_COMPOSER.
		if (value.getAddressesText().length() == 0) {
			setUiState(UiState.ADDRESS);
		} else {
			setUiState((value.getItemCount() == 0) ? UiState.ADDRESS_COMPOSER : UiState.CONVERSATION_COMPOSER);
		}
	}

	private void setUiState(UiState value)
	{
		UniPhoneLog.d(logTag, "UIState: " + value);
		// An unchanged state returns here, so repeated calls do not refresh the suggestions again.
		if (uiState == value) {
			return;
		}
		uiState = value;
		switch(value)
		{
		case EMPTY:
			addressBar.setVisibility(View.GONE);
			addressBar.setSuggestionsVisibility(View.GONE);
			fetchLayout.setVisibility(View.GONE);
			composer.setVisibility(View.GONE);
			break;

		case ADDRESS:
			addressBar.setVisibility(View.VISIBLE);
			addressBar.setSuggestionsVisibility(View.VISIBLE);
			fetchLayout.setVisibility(View.GONE);
			composer.setVisibility(View.GONE);
			// Only the ADDRESS state refreshes the contact suggestions.
			addressBar.refreshSuggestions();
			break;

		case ADDRESS_COMPOSER:
			addressBar.setVisibility(View.VISIBLE);
			addressBar.setSuggestionsVisibility(View.VISIBLE);
			fetchLayout.setVisibility(View.GONE);
			composer.setVisibility(View.VISIBLE);
			break;
		case ADDRESS_CONVERSATION_COMPOSER:
			addressBar.setVisibility(View.VISIBLE);
			addressBar.setSuggestionsVisibility(View.GONE);
			fetchLayout.setVisibility(View.VISIBLE);
			composer.setVisibility(View.VISIBLE);
			break;
		case CONVERSATION_COMPOSER:
			// With the tab bar visible, the address bar stays on screen but disabled and without
			// suggestions; otherwise it is hidden, and onScreenViewCreated toggles it from a title
			// tap.
			if (actionBar != null && actionBar.isTabBarVisible()) {
				addressBar.setVisibility(View.VISIBLE);
				addressBar.setSuggestionsVisibility(View.GONE);
				addressBar.setEnabled(false);
			} else {
				addressBar.setVisibility(View.GONE);
			}
			fetchLayout.setVisibility(View.VISIBLE);
			// The composer shows only when the address text holds nothing but digits, "+", commas
			// and whitespace: "+123, 456" shows it, while any letter hides it.
			if(conversation.getAddressesText().matches("^[+0-9,\\s]+$")) {
				composer.setVisibility(View.VISIBLE);
			} else {
				composer.setVisibility(View.GONE);
			}
			break;
		default: break;
		}
	}

	/**
	 * Returns true when a discard dialog has taken over the back action and false when the caller
	 * may go on. With at most one participant, empty text returns false and other text asks
	 * whether to discard it; with more participants the draft is stored, updated or deleted.
	 */
	private boolean saveDraft()
	{
		String message = composer.getDraftMessage();
		SmsMessage2 smsDraft = null;
		if ((conversation == null) || (conversation.getParticipantCount() <= 1)) {
			if ((message == null) || (message.length() <= 0)) {
				return false;
			}
			// Without a context no dialog appears, but true is still returned.
			Context ctx = getContext();
			if(ctx != null) {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx)
						.backgroundColorRes(ColorResources.backgroundColor)
						.title(StringResourceIds.sms_draft_discard_title)
						.titleColorRes(ColorResources.backgroundContentColor)
						.content(StringResourceIds.sms_draft_discard_message)
						.contentColorRes(ColorResources.backgroundContentColor)
						.positiveText(StringResourceIds.action_discard)
						.negativeText(StringResourceIds.cancel_button)
						.btnSelector(DrawableRes.list_selector).negativeColorRes(ColorResources.DialogButtonColor)
						.positiveColorRes(ColorResources.DialogButtonColor)
						.onPositive(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								// Discarding clears the composer, deletes any stored draft for the
								// thread, and then goes back.
								composer.clearDraft();
								Csms draftItem = SmsDatabase.getDraftForConversation(conversation.getThreadId());
								if (draftItem != null) {
									SmsDatabase.deleteSmsHistoryItem(draftItem.getItemId());
								}
								dialog.dismiss();
								Activity activity = getActivity();
								if (activity != null) {
									activity.onBackPressed();
								}
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback()
						{
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which)
							{
								dialog.dismiss();
							}
						});
				MaterialDialog dlg = builder.build();
				dlg.show();
			}
			return true;
		} else {
			smsDraft = SmsDatabase.getDraftForConversation(conversation.getThreadId());
			// A null composer text deletes an existing draft, while an empty but non-null text
			// takes the storing branch.
			if ((smsDraft != null) && (message == null)) {
				SmsDatabase.deleteSmsHistoryItem(smsDraft.getItemId());
			} else if (message != null) {
				if (smsDraft == null) {
					UniPhoneService service = UniPhoneService.getInstance();
					if (service == null) {
						return false;
					}
					// A new draft is built from the international addresses, marked with type 3,
					// the thread id and hidden, and takes the item id that the database returns.
					smsDraft = new SmsMessage2(conversation.getInternationalAddresses(service, "+"), message, System.currentTimeMillis());
					smsDraft.setSmsHistoryItemType(3);
					smsDraft.setThreadId(conversation.getThreadId());
					smsDraft.setIsHidden(true);
					smsDraft.setItemId(SmsDatabase.addSmsHistoryItem(smsDraft));
				} else {
					// An existing draft is replaced by deleting it and adding it again, so it gets
					// a new item id and the current timestamp.
					smsDraft.setTimestamp(System.currentTimeMillis());
					smsDraft.setMessage(message);
					SmsDatabase.deleteSmsHistoryItem(smsDraft.getItemId());
					smsDraft.setItemId(SmsDatabase.addSmsHistoryItem(smsDraft));
				}
			}
			// The draft is passed to the SMS handler's notifyListenerAdded whether it was stored
			// or deleted above.
			if (smsDraft != null) {
				smsHistory.notifyListenerAdded(smsDraft);
			}
			return false;
		}
	}

	private void updateCallActionVisibility()
	{
		UniPhoneLog.d(logTag, "updateCallActionVisibility");
		// The Info action shows only for a conversation whose participant count is not 1 and whose
		// address text matches the same digits-only pattern that setUiState uses.
		if (actionBar != null) {
			if ((conversation != null)
					&& (conversation.getParticipantCount() != 1)
					&& (conversation.getAddressesText().matches("^[+0-9,\\s]+$"))) {
				actionBar.setItemVisibility(ViewIds.Action_Info, View.VISIBLE);
			} else {
				actionBar.setItemVisibility(ViewIds.Action_Info, View.GONE);
			}
		}
	}

	private void updateOfflineBanner()
	{
		// The views are looked up again on each call because onCreateView may have inflated a new
		// root view.
		offlineDropdown = rootView.findViewById(ViewIds.offlineDropdown);
		offlineText = rootView.findViewById(ViewIds.offlineText);
		offlineButton = rootView.findViewById(ViewIds.offlineButton);
		// Nothing changes until registration has happened; after that the first matching case sets
		// the text, in the order upgrade needed, VoIP not ready, time-to-live 0, SMS disabled, and
		// with no match the banner is hidden.
		if(SipRegisterManager.hasRegistered()) {
			boolean visible = false;
			if (SettingsStore.getInstance().needsUpgrade()) {
				offlineText.setText(StringResourceIds.app_version_to_low_message);
				offlineButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Builds a VIEW intent from this app's package name, limited to a single
						// handler package.
						Context ctx = v.getContext().getApplicationContext();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
						intent.setPackage("com.android.vending");
						v.getContext().startActivity(intent);
					}
				});
				visible = true;
			} else if(!UniPhoneService.isVoipReady()) {
				offlineText.setText(StringResourceIds.voip_registration_error);
				visible = true;
				offlineButton.setVisibility(View.GONE);
			} else if (Csettings.getSmsTimeToLive() == 0) {
				offlineText.setText(StringResourceIds.sms_disabled_hint);
				visible = true;
				offlineButton.setVisibility(View.VISIBLE);
			} else if(!UniPhoneService.isSmsEnabled()) {
				offlineText.setText(StringResourceIds.sms_offline_hint);
				visible = true;
				offlineButton.setVisibility(View.VISIBLE);
			}
			offlineDropdown.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A null conversation or a count of 1 shows the composer title, a count below 1 shows an empty
	 * notice, and otherwise the contact names are joined, so two addresses resolving to X and Y
	 * give "X, Y".
	 */
	private void updateTitle()
	{
		UniPhoneLog.d(logTag, "updateTitle");
		Context context = getContext();
		if(context != null) {
			if ((conversation == null) || (conversation.getParticipantCount() == 1)) {
				activity.showCallError(ViewIds.Tab_SMS, StringResourceIds.sms_composer_title);
				return;
			} else if (conversation.getParticipantCount() < 1) {
				activity.showCallNotice(ViewIds.Tab_SMS, "", false);
				return;
			} else {
				StringBuilder name_key = new StringBuilder();
				for (String address: conversation.getAddresses()) {
					// Empty addresses are skipped, so they add neither a name nor a separator.
					if (address.length() > 0) {
						Contact matchedNumber = ContactLookup.lookupContact(context, address);
						if (name_key.length() > 0) {
							name_key.append(", ");
						}
						name_key.append(matchedNumber.getName());
					}
				}
				if(name_key.length() != 0) {
					activity.showCallNotice(ViewIds.Tab_SMS,
							name_key.toString(),
							!((uiState == UiState.CONVERSATION_COMPOSER) || (uiState == UiState.EMPTY)));
					return;
				} else {
					activity.showCallError(ViewIds.Tab_SMS, StringResourceIds.sms_composer_title);
					return;
				}
			}
		}
	}

	/**
	 * Runs after initializeList because it reads recyclerView and addressBar; it adds the Info
	 * action to the SMS tab.
	 */
	private void initializeActionBar()
	{
		UniPhoneLog.d(logTag, "initializeActionBar");
		actionBar = activity.getPresenter();
		if (this.actionBar != null) {
			ActionItem item = ActionButtonFactory.create(activity, actionBar, ViewIds.Action_Info);
			actionBar.onTabAdded(item, ViewIds.Tab_SMS, true);
			updateCallActionVisibility();
			ContactSource adapter = recyclerView.getAdapter();
			// With the tab bar visible and messages already listed, the address bar shows the
			// participants read-only.
			if ((actionBar.isTabBarVisible()) && (adapter != null) && (adapter.getItemCount() > 0)) {
				addressBar.setVisibility(View.VISIBLE);
				addressBar.setSuggestionsVisibility(View.GONE);
				addressBar.setEnabled(false);
			}
		}
	}

	/**
	 * Only while resumed and when the activity supports multiple calls, shows a dialog titled with
	 * the contact name or the raw address, and returns true. Any failure to show the dialog falls
	 * through and returns the incoming status.
	 */
	@Override
	@SuppressLint("MissingPermission")
	public boolean onSmsIncoming(final SmsMessage2 message, boolean status)
	{
		if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
			if(activity.isMultiCallSupported()) {
				DialogParams param = new DialogParams(activity);
				Contact contact = null;
				// Contact lookup runs only for a non-empty address and when the check for
				// permission group 1006 passes.
				if((message.getConversation().getAddress().length() > 0)
						&& (PermissionHelper.arePermissionsGranted(actionBar.getActivity(), 1006))) {
					contact = ContactsLookup.getContactFromPartialNumber(message.getConversation().getAddress());
				}
				param.setTitle(contact != null ? contact.getName() : message.getConversation().getAddress());
				param.setMessage(message.getMessage());
				param.setCancelOnTouchOutside(true);
				try {
					UiUtilities.showDialog(param);
					return true;
				} catch (Exception e) {
				}
			}
		}
		return status;
	}

	@Override
	public void onSmsStatusChanged(SmsMessage2 value)
	{
		UniPhoneLog.d(logTag, "OnDeliveryReport");
		// Marks the message read before its row in the list is updated.
		value.markAsRead();
		recyclerView.updateMessage(value);
	}

	@Override
	public void onPageChanged(int value)
	{
		UniPhoneLog.d(logTag, "OnPhoneViewStateChanged");
		// Only page value 1 hides the keyboard.
		if (value == 1) {
			Activity activity = getActivity();
			if(activity != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(composer.getWindowToken(), 0);
				}
			}
		}
	}

	@Override
	public void onTaskComplete(ActivationTask<Contact, String> task)
	{
		UniPhoneLog.d(logTag, "onIncompleteSmsWorkerComplete");
		// Result of the NameLookupTask started from the address bar; a contact id of -1 takes the
		// branch that checks the typed text itself.
		Contact contact = task.getResult();
		if (contact != null) {
			long id = contact.getContactId();
			String number = contact.getNumber();
			boolean added = false;
			if (id == -1) {
				// The typed text is checked: the lookup drops a '#' suffix, which hid USSD codes.
				if (!SmsTable.isValidAddress(task.getKey())) {
					int messageId = addressBar.getSuggestionsCount() > 0 ?
							StringResourceIds.sms_select_contact_toast :
							StringResourceIds.sms_bad_address_toast;
					UiUtilities.showToast(activity, messageId);
				} else {
					added = addressBar.addParticipant(contact.getPhoneNumber());
					setUiState(UiState.ADDRESS_COMPOSER);
				}
			} else if (conversation.hasAddress(number)) {
				UiUtilities.showToast(activity, StringResourceIds.sms_address_already_added);
			} else {
				added = addressBar.addParticipant(contact.getPhoneNumber());
				setUiState(UiState.ADDRESS_COMPOSER);
			}
			// The number joins the conversation only where it was added as a participant, and
			// only when it is not empty.
			if (added && !number.isEmpty()) {
				conversation.addAddress(number);
			}
			// Runs whether or not an address was added, so the view and the read state are always
			// refreshed.
			setConversation(conversation);
			markCurrentConversationAsRead();
		}
	}

	@Override
	public void onSmsQueued(final SmsMessage2 value)
	{
		Activity activity = getActivity();
		if (activity != null) {
			// Moves onto the UI thread before touching the list.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					UniPhoneLog.d(logTag, "OnSmsQueued");
					recyclerView.insertMessage(value);
					ContactSource adapter = recyclerView.getAdapter();
					// When the list holds at most one item, the view switches to the conversation
					// and the title is rebuilt.
					if(adapter == null || adapter.getItemCount() <= 1) {
						setUiState(UiState.CONVERSATION_COMPOSER);
						updateTitle();
					}
					// Clears the arguments so a "Message" argument is not put back into the
					// composer by a later setConversation.
					setArguments(null);
					saveDraft();
				}
			});
		}
	}

	/**
	 * Hides the keyboard and shows notification 7, then returns saveDraft's result, so true keeps
	 * the screen open while the discard dialog is up.
	 */
	@Override
	public boolean onScreenBack()
	{
		Activity activity = getActivity();
		if(activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(composer.getWindowToken(), 0);
			}
		}
		UniPhoneService service = UniPhoneService.getInstance();
		if(service != null) {
			service.getNotificationFactory().showNotification(7);
		}
		return saveDraft();
	}

	@Override
	public void onSmsSent(final SmsMessage2 value)
	{
		Activity activity = getActivity();
		if (activity != null) {
			// Moves onto the UI thread before the row is updated.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					UniPhoneLog.d(logTag, "OnSmsSent");
					recyclerView.updateMessage(value);
				}
			});
		}
	}

	@Override
	public View getTaskProgressView()
	{
		// Progress view for the name lookup task that this fragment listens to.
		return progressBar;
	}

	@Override
	public void onSmsDelivered(SmsMessage2 messageItem) { }

	@Override
	public void onSmsProgress(SmsMessage2 message, int progress) {
		recyclerView.updateMessage(message);
	}

	/**
	 * While resumed, the conversation and the message are marked read and true is returned; the
	 * message is inserted into the list in every case.
	 */
	@Override
	public boolean onSmsReceived(SmsMessage2 value, boolean havingStatus)
	{
		boolean status = havingStatus;
		if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
			markCurrentConversationAsRead();
			value.markAsRead();
			UniPhoneLog.d("SmsAtlasConversationDetailFragment.OnSmsReceived()", "Marked recieved Sms as read");
			status = true;
		}
		recyclerView.insertMessage(value);
		return status;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		UniPhoneLog.d(logTag, "onActivityCreated");
		activity = (BaseCallActivity) getActivity();
		initializeList(savedInstanceState);
		initializeActionBar();
		updateOfflineBanner();
		UniPhoneLog.d(logTag, "onActivityCreated - end");
	}

	/**
	 * Keeps rootView between calls and inflates it again only when there is none yet or the
	 * orientation changed. A reused view is detached from its old parent because an Android view
	 * can belong to only one parent.
	 */
	@Override
	@TargetApi(29)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		UniPhoneLog.d(logTag, "onCreateView");
		Activity activity = getActivity();
		if(activity != null) {
			Configuration c = activity.getResources().getConfiguration();
			if ((rootView == null) || (lastOrientation != c.orientation)) {
				lastOrientation = c.orientation;
				rootView = inflater.inflate(LayoutIds.fragment_atlas_sms_conversation_detail_list, container, false);
				offlineDropdown = rootView.findViewById(ViewIds.offlineDropdown);
				offlineText = rootView.findViewById(ViewIds.offlineText);
				progressBar = rootView.findViewById(ViewIds.progressBar1);
				if (progressBar != null) {
					// From API 29 the tint uses BlendModeColorFilter; older versions use the
					// PorterDuff overload.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
						BlendModeColorFilter filter = new BlendModeColorFilter(ContextCompat.getColor(activity, ColorResources.primaryRippleColor), BlendMode.SRC_ATOP);
						progressBar.getIndeterminateDrawable().setColorFilter(filter);
					} else {
						progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(activity, ColorResources.primaryRippleColor), PorterDuff.Mode.SRC_ATOP);
					}
				}

				if (conversation == null) {
					conversation = new Conversation();
				}
			} else {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				if (parent != null) {
					parent.removeView(rootView);
				}
			}
			PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		}
		UniPhoneLog.d(logTag, "onCreateView - end");
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		// Unregisters from the service by passing a null thread id, then drops the preference
		// listener, and any exception from either step is ignored.
		super.onDestroy();
		if (activity != null) {
			try {
				UniPhoneService service = UniPhoneService.getInstance();
				if(service != null) {
					service.sendSmsMessageWithId(this, null);
				}
				PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
			} catch (Exception ex) { }
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Releases the contact provider; initializeList creates a new one for the next view.
		if(contactSuggester != null) {
			contactSuggester.release();
			contactSuggester = null;
		}
	}

	@Override
	public void onPause()
	{
		UniPhoneLog.d(logTag, "onPause");
		VisibilityHandler.setVisibilityState(4, false);
		// The draft is saved before the keyboard is hidden, and the keyboard is hidden only while
		// the tab bar is not visible.
		saveDraft();
		if (!actionBar.isTabBarVisible()) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = activity.getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
		super.onPause();
		UniPhoneLog.d(logTag, "onPause - end");
	}

	@Override
	public void onResume()
	{
		UniPhoneLog.d(logTag, "onResume");
		// Reports visibility state 4 as shown before the resume is handled; onPause reports it as
		// hidden.
		VisibilityHandler.setVisibilityState(4, true);
		super.onResume();
		Context context = getContext();
		if(context != null) {
			PermissionHelper.arePermissionsGranted(context, 1006);
		}
		// Marks the open conversation read and refreshes the offline banner each time the screen
		// returns.
		markCurrentConversationAsRead();
		UniPhoneService service = UniPhoneService.getInstance();
		if(service != null) {
			service.getNotificationFactory().showNotification(7);
		}
		updateOfflineBanner();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// initializeList reads these keys back: for example, a saved ADDRESS_COMPOSER state
		// restores the addresses directly, while any other state reloads the thread using the
		// saved limit.
		if (conversation != null) {
			bundle.putStringArrayList("Addresses", conversation.getAddresses());
			bundle.putInt("SyncSize", conversation.getLimit());
			bundle.putBoolean("NewConversation", uiState == UiState.ADDRESS_COMPOSER);
		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only the "voip_is_ready" key refreshes the banner.
		if("voip_is_ready".equals(key)) {
			updateOfflineBanner();
		}
	}

	@Override
	public void onStart() {
		UniPhoneLog.d(logTag, "onStart");
		super.onStart();
		updateTitle();
		UniPhoneLog.d(logTag, "onStart - end");
	}

	@Override
	public void onConversationChanged(Conversation conversation)
	{
		UniPhoneLog.d(logTag, "OnParticipantListUpdated");
		// A change to the participants only refreshes the Info action.
		updateCallActionVisibility();
	}

	@Override
	public void onOfflineStateChanged(final boolean enabled)
	{
		final Activity activity = getActivity();
		if(activity != null) {
			// Moves onto the UI thread, sets the composer's enabled flag, and refreshes the
			// banner.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					UniPhoneLog.d(logTag, "OnSmsManagerReadyStateChange");
					composer.setEnabled(enabled);
					updateOfflineBanner();
				}
			});
		}
	}

	@Override
	public void onScreenViewCreated(View argValue)
	{
		UniPhoneLog.d(logTag, "OnFragmentActionClick");
		int actionId = argValue.getId();
		// The Info action passes the addresses to the SMS tab with action code 11.
		if (actionId == ViewIds.Action_Info) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("Addresses", conversation.getAddresses());
			actionBar.onTabAction(ViewIds.Tab_SMS, 11, bundle);
		} else if((actionId == ViewIds.Title) &&
				(((TextView)argValue).getText().length() > 0) &&
				(uiState == UiState.CONVERSATION_COMPOSER)) {
			addressBar.setEnabled(false);
			if(addressBar.getVisibility() == View.VISIBLE) {
				addressBar.setVisibility(View.GONE);
			} else {
				addressBar.setSuggestionsVisibility(View.GONE);
				addressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each value stands for one set of visible views, which setUiState applies.
	 */
	private enum UiState
	{
		EMPTY, ADDRESS, ADDRESS_COMPOSER, ADDRESS_CONVERSATION_COMPOSER, CONVERSATION_COMPOSER
	}

	/**
	 * Receives the conversation loaded by AddressesTask and installs it once the task completes.
	 */
	private class ConversationLoader implements TaskListener<Conversation,ArrayList<String>>
	{
		private final Context context;

		ConversationLoader(Context value)
		{
			context = value;
		}

		@Override
		public void onTaskComplete(ActivationTask<Conversation,ArrayList<String>> task)
		{
			UniPhoneLog.d(logTag, "onIncompleteSmsWorkerComplete");
			Conversation dataItemHeader = task.getResult();
			if(dataItemHeader != null) {
				ArrayList<String> addresses = dataItemHeader.getAddresses();
				addressBar.fetchContacts(addresses);
				// Sets the limit to the number of items loaded, so a later save stores that count
				// as SyncSize; for example, 40 loaded messages save 40.
				dataItemHeader.setLimit(dataItemHeader.getItemCount());
				setConversation(dataItemHeader);
				// Only a conversation with unread items is marked read, both in memory and in the
				// database.
				if (dataItemHeader.getUnreadCount() > 0) {
					dataItemHeader.markAsRead();
					SmsDatabase.markConversationAsRead(dataItemHeader.getThreadId());
				}
			}
		}

		@Override
		public Context getContext()
		{
			return context;
		}

		@Override
		public View getTaskProgressView()
		{
			return progressBar;
		}
	}
}
