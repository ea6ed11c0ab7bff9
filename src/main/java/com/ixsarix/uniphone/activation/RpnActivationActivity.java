/*
 * Shows a text field and a button for entering an activation code, and passes the entered text to
 * UniPhoneService when the button is pressed. While the screen is resumed it registers itself with
 * the running service instance, which can then call showValidationFailed, and on destroy it clears
 * that registration. The back key opens the home screen instead of closing this screen.
 */
package com.ixsarix.uniphone.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixsarix.uniphone.LayoutIds;
import com.ixsarix.uniphone.StringResourceIds;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.ViewIds;

public class RpnActivationActivity extends Activity {

	private EditText inputField = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.rpn_validate_activity);

		inputField = (EditText) findViewById(ViewIds.rpn_validate_text_edit);

		final Button validateButton = (Button) findViewById(ViewIds.rpn_validate_button);

		validateButton.setOnClickListener(validateListener);
	}

	@Override
	protected void onDestroy() {
		UniPhoneService uniPhoneService = UniPhoneService.getInstance();
		// The service instance may not exist, and in that case there is nothing to unregister.
		if(uniPhoneService != null) {	    		
			uniPhoneService.setActivationActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bPressedUsed = false;

		if(keyCode == KeyEvent.KEYCODE_BACK){		
			// back button goes to the home screen instead of leaving the activation
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			bPressedUsed = true;
		}

		// Keys other than back return false without calling super, so they are reported as not
		// handled.
		return bPressedUsed;
	}


	@Override
	protected void onResume() {
		UniPhoneService uniPhoneService = UniPhoneService.getInstance();
		if(uniPhoneService != null) {	    		
			uniPhoneService.setActivationActivity(this);
		}
		super.onResume();
	}

	private final View.OnClickListener validateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == ViewIds.rpn_validate_button) {
				// The text is sent exactly as typed, including when it is empty, and no check is
				// made here.
				UniPhoneService.setActivationCode(inputField.getText().toString());
			}			
		}
	};

	private final Runnable failureRunnable = new Runnable() {

		@Override
		public void run() {
			UiUtilities.showToast(RpnActivationActivity.this, StringResourceIds.rpn_validation_failed);
		}
	};

	public void showValidationFailed() {
		// The toast must be shown on the UI thread, and runOnUiThread lets this method be called
		// from any thread.
		runOnUiThread(failureRunnable);
	}
	
}
