package app.prirefen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.menu.PrireFenFragment;
import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.ViewIds;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

/**
 * Edits the entry given by setPrireFen, or creates a new one when none was set. On dismiss it
 * asks the callback fragment to reload its list.
 */
public class PrireFenEditDialog extends DialogFragment {
	private TextView 			nameView;
	private TextView 			numberView;
	private TextView 			codeView;
	private PhoneBookEntry 		prireFen = null;
	private PrireFenFragment	dismissCallback = null;

	public PrireFenEditDialog() {
		super();
		// setStyle keeps only one style, so STYLE_NO_FRAME from the second call is the one in
		// effect.
		setStyle(DialogFragment.STYLE_NO_TITLE,0);
		setStyle(DialogFragment.STYLE_NO_FRAME,0);
	}

	/**
	 * Saved state takes precedence over prireFen so that edits survive recreation. The entry only
	 * fills the fields on first creation.
	 */
	private void setupViews(View view, Bundle savedInestanceState) {
		// Get edit fields.
		nameView = view.findViewById(ViewIds.editName);
		numberView = view.findViewById(ViewIds.editNumber);
		codeView = view.findViewById(ViewIds.editCode);

		// Restore edit texts after rotation or process recreation.
		if (savedInestanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			nameView.setText(savedInestanceState.getString("Name"));
			numberView.setText(savedInestanceState.getString("Number"));
			codeView.setText(savedInestanceState.getString("Code"));
		} else if (prireFen != null) {
			nameView.setText(prireFen.getName());
			numberView.setText(PhoneNumber.NumberToNational(view.getContext(), prireFen.getNumber(), "+"));
			codeView.setText(prireFen.getCode());
		}

		// Only numbers are allowed on the number field
		InputFilter numbersFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence cs, int start, int end, Spanned spanned, int dstart, int dend) {
				// If any character of the inserted text is not a digit or '+', the whole insertion
				// is rejected. For example, pasting "12a" inserts nothing. Returning null keeps
				// the input as typed.
				int i = start;
				for (; i < end; i++) {
					char c = cs.charAt(i);
					if (Character.isDigit(c) || c == '+') continue;
					break;
				}
				return (i < end)?"":null;
			}
		};
		numberView.setFilters(new InputFilter[] {numbersFilter});

		// Only dtmf digits are allowed on the code field
		InputFilter dtmfDigitsFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence cs, int start, int end, Spanned spanned, int dstart, int dend) {
				// The same rule as the number filter, but here digits, '*' and '#' are accepted.
				int i = start;
				for (; i < end; i++) {
					char c = cs.charAt(i);
					if (Character.isDigit(c) || (c == '*') || (c == '#')) continue;
					break;
				}
				return (i < end)?"":null;
			}
		};
		codeView.setFilters(new InputFilter[] {dtmfDigitsFilter});

		/* Delete/Cancel buttons */
		Button rejectBtn = view.findViewById(ViewIds.rejectBtn);
		if (rejectBtn != null) {
			View.OnClickListener clickListener;
			// For an existing entry the left button deletes it. For a new entry it only cancels.
			if (prireFen != null) {
				rejectBtn.setText(StringResourceIds.action_delete);
				clickListener = deleteClickListener();
			} else {
				clickListener = cancelClickListener();
			}
			rejectBtn.setOnClickListener(clickListener);
		}

		/* Save button */
		Button acceptBtn = view.findViewById(ViewIds.acceptBtn);
		if (acceptBtn != null) {
			acceptBtn.setOnClickListener(saveClickListener());
		}
	}

	/**
	 * Returns a click listener for the cancel button.
	 */
	private View.OnClickListener cancelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		};
	}

	private View.OnClickListener deleteClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delete phone book entry.
				new DeletePrireFenTask().execute(prireFen);

				// Dismiss the dialog.
				dismiss();
			}
		};
	}

	/**
	 * Returns a click listener for the save button.
	 */
	private View.OnClickListener saveClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UniPhoneService uniphone = UniPhoneService.getInstance();
				if (uniphone != null) {
					// A new entry keeps priority 0, so SavePrireFenTask inserts it. An existing
					// entry keeps its priority, so it is updated.
					int priority = 0;
					if (prireFen != null) {
						priority = prireFen.getPriority();
					}
					String number = numberView.getText().toString();
					// The entry is rebuilt on every save as a gate phone, and only priority is carried
					// over. The name defaults to the national form of the number and is replaced
					// only by a non-empty typed name.
					prireFen = new PhoneBookEntry(
							Contact.CONTACT_TYPE_GATE_PHONE,
							PhoneNumber.NumberToNational(uniphone, number, ""),
							PhoneNumber.NumberToInternational(uniphone, number, ""));
					String text = nameView.getText().toString();
					if (text.length() > 0) {
						prireFen.setName(text);
					}
					prireFen.setCode(codeView.getText().toString());
					prireFen.setPriority(priority);

					// While the number or the code is empty, nothing is saved and the dialog stays
					// open.
					if (!prireFen.getNumber().isEmpty() && !prireFen.getCode().isEmpty()) {
						new SavePrireFenTask().execute(prireFen);

						// Dismiss the dialog.
						dismiss();
					}
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Calculate layout.
		View view = inflater.inflate(LayoutIds.fragment_prirefen_edit, container, false);

		// Setup view and callback.
		setupViews(view, savedInstanceState);
		return view;
	}

	/**
	 * Hide the soft input on dismiss and notify the callback.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The soft input is hidden for the activity window after the dialog closes. The callback
		// then reloads the list.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (dismissCallback != null) {
			dismissCallback.loadGatePhones();
		}
	}

	/**
	 * Save the edit texts when the state gets saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Save edit texts.
		bundle.putString("Name", nameView.getText().toString());
		bundle.putString("Number", numberView.getText().toString());
		bundle.putString("Code", codeView.getText().toString());
		// Save fragment state.
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Dim the background behind the dialog.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				// dimAmount only takes effect together with FLAG_DIM_BEHIND. 0.5 darkens the
				// content behind to half.
				params.dimAmount = 0.5f;
				params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(params);
			}
		}
	}

	/**
	 * This is optional. Without it, dismissing does not reload any list.
	 */
	public void setDismissCallback(PrireFenFragment dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	/**
	 * Call this before the view is created. Null means a new entry, which turns the reject button
	 * into cancel and makes the save an insert.
	 */
	public void setPrireFen(PhoneBookEntry prireFen) {
		this.prireFen = prireFen;
	}
}
