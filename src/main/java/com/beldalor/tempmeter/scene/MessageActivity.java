/*
 * Modal dialog that shows the "message" extra with one or two buttons, chosen by the length of the
 * "buttonNames" array. Each button returns RESULT_OK with an integer resultCode and the echoed
 * "command" extra, then finishes. DeviceListActivity reads 1 as Yes. The Back key is consumed, so
 * the dialog closes only through a button.
 */
package com.beldalor.tempmeter.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.beldalor.tempmeter.R;
import com.beldalor.tempmeter.control.APButton;
import com.beldalor.tempmeter.control.APTextView;
import com.beldalor.tempmeter.ext.TempMeterExtendedActivity;

/**
 * Message Activity
 */
public class MessageActivity  extends TempMeterExtendedActivity{		
	private Bundle iparams = null;
	
	private APButton firstBtn = null;
	private APButton secondBtn = null;
	private APTextView message = null;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_message);
		iparams = getIntent().getExtras();
		firstBtn = (APButton) findViewById(R.id.firstBtn);
		secondBtn = (APButton) findViewById(R.id.secondBtn);
		message = (APTextView) findViewById(R.id.message);
		
		message.setText(iparams.getString("message"));
		String[] buttonNames = iparams.getStringArray("buttonNames");
		// Only the array's length is read here; the names themselves aren't applied to the
		// buttons. A length of exactly 2 gives resultCode 1 for the first button and 2 for the
		// second.
		if (buttonNames.length == 2) {
			firstBtn.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("resultCode", 1);
					resultIntent.putExtra("command", iparams.getString("command"));
					MessageActivity.this.setResult(RESULT_OK, resultIntent);
					MessageActivity.this.finish();
				}
			});
			secondBtn.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("resultCode", 2);
					resultIntent.putExtra("command", iparams.getString("command"));
					MessageActivity.this.setResult(RESULT_OK, resultIntent);
					MessageActivity.this.finish();
				}
			});
		} else {
			// Any other length shows a single button with the cancel drawable, which returns
			// resultCode 4, and hides the second button.
			firstBtn.setBackgroundResource(R.drawable.btn_dialog_cancel);
			firstBtn.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View view) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("resultCode", 4);
					resultIntent.putExtra("command", iparams.getString("command"));
					MessageActivity.this.setResult(RESULT_OK, resultIntent);
					MessageActivity.this.finish();
				}
			});
			secondBtn.setVisibility(View.GONE);
		}		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the caller always gets a result from a button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getActivityName() {
		return "MessageActivity";
	}
}
