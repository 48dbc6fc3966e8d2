/*
 * Activity that Alert starts to show a modal message with up to two buttons. A subclass supplies
 * the layout and an array holding the title view, message view and button container, in that
 * order. onCreate fills these from the intent extras alertType, title, message and buttonNames.
 * Each button handler puts the chosen flag under Alert.CLOSE_RESULT, clears Alert.isOpen and
 * Alert.lastDialog, returns RESULT_OK and finishes, which lets Alert open the next alert. Hardware
 * keys are consumed, and touches outside the dialog do not close it.
 */
package com.dranorex.android.aplib.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorex.android.aplib.R;
import com.dranorex.android.aplib.common.Constants;
import com.dranorex.android.aplib.ext.BaseExtendedActivity;
import com.dranorex.android.aplib.tools.ActivityManager;

abstract public class MessageDialog extends BaseExtendedActivity {
	private Bundle paramsGet = null;
	private TextView title = null;
	private TextView message = null;
	private LinearLayout buttonLayout = null;
	private Button firstBtn = null;
	private Button secondBtn = null;
	private Handler handler = null;
	private String[] buttonNames = null;

        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so Alert can reach this dialog while it is open; both button handlers reset it
		// to null.
		Alert.lastDialog = this;
		
		handler = new Handler();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);

		View view = getMessageDialogLayout();
		setContentView(view);

		setFinishOnTouchOutside(false);

		// The array must have at least three entries: index 0 the title, index 1 the message and
		// index 2 a LinearLayout of buttons.
		View[] v = getInheritViews();

		title = (TextView)v[0];
		message = (TextView)v[1];
		buttonLayout = (LinearLayout)v[2];

		paramsGet = getIntent().getExtras();
		buttonNames = paramsGet.getStringArray("buttonNames");
		title.setText(paramsGet.getString("title"));

		// The library's message id is only a fallback for a subclass that supplies no message view.
		if (message == null) message = (TextView)view.findViewById(R.id.message);
		message.setText(paramsGet.getString("message"));
		
		// Child 1 of the container is the positive (OK, YES or CLOSE) button, and child 0 is the
		// negative (CANCEL or NO) one.
		firstBtn = (Button)buttonLayout.getChildAt(1);
		secondBtn = (Button)buttonLayout.getChildAt(0);

		final int alertType = paramsGet.getInt("alertType");

		_setFirstBtnLabel(alertType);

		// With alertType 0 no button stays, because the check below also removes the second one.
		if(alertType == 0x00){
			buttonLayout.removeView(firstBtn);
		}else{
			firstBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent r = new Intent();
					// If several positive flags are set, the reported result prefers OK over YES
					// and YES over CLOSE.
					if((alertType & Alert.OK) == Alert.OK){
						r.putExtra(Alert.CLOSE_RESULT, Alert.OK);
					}else if((alertType & Alert.YES) == Alert.YES){
						r.putExtra(Alert.CLOSE_RESULT, Alert.YES);
					}else if((alertType & Alert.CLOSE) == Alert.CLOSE){
						r.putExtra(Alert.CLOSE_RESULT, Alert.CLOSE);
					}
					Alert.isOpen = false;
					Alert.lastDialog = null;
					setResult(RESULT_OK, r);
					finish();
				}
			});
		}
		
		// The second button stays only when CANCEL or NO is set; otherwise it is removed from the
		// layout.
		if((alertType & Alert.CANCEL) == 0x00 && (alertType & Alert.NO) == 0x00){
			buttonLayout.removeView(secondBtn);
		}else{
			_setSecondBtnLabel(alertType);
			secondBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent r = new Intent();
					if((alertType & Alert.CANCEL) == Alert.CANCEL){
						r.putExtra(Alert.CLOSE_RESULT, Alert.CANCEL);
					}else if((alertType & Alert.NO) == Alert.NO){
						r.putExtra(Alert.CLOSE_RESULT, Alert.NO);
					}
					Alert.isOpen = false;
					Alert.lastDialog = null;
					setResult(RESULT_OK, r);
					finish();
				}
			});
		}
	}
	
	/**
	 * Posted on the handler created in onCreate, so the text change runs on that handler's thread;
	 * before onCreate the message view is null and the call does nothing.
	 */
	public void setMessage(final String m) {
		if(message != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					message.setText(m);
					handler.removeCallbacks(this);
				}
			});
		}
	}

	// NOT allow to press hardware key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including back, so the dialog can only be closed
		// through its buttons.
		return true;
	}
	abstract public View getMessageDialogLayout();
	abstract public View[] getInheritViews();

	@Override
	public void onResume(){
		super.onResume();
		System.out.println("MessageDialog [ONRESUME] " + System.currentTimeMillis());
		// When ActivityManager.isUpdateOpened is set, the flag is cleared and the activity
		// registered under the main activity name is told to exit with Alert.CLOSE. That activity
		// must be registered and must be a BaseExtendedActivity.
		if(ActivityManager.isUpdateOpened){
			ActivityManager.isUpdateOpened = false;
			((BaseExtendedActivity)ActivityManager.getInstance()
									.getActivity(Constants.getConstants().getMainAppActivity()))
									.onAppExit(Alert.CLOSE);
		}
	}
	
	@Override
	public String getActivityName() {
		return "MessageDialog";
	}

	private void _setSecondBtnLabel(int alertType){
		// Both negative flags read index 0, where Alert puts the cancel or no name.
		if((alertType & Alert.CANCEL) == Alert.CANCEL){
			secondBtn.setText(buttonNames[0]);
		}
		if((alertType & Alert.NO) == Alert.NO){
			secondBtn.setText(buttonNames[0]);
		}
	}

	private void _setFirstBtnLabel(int alertType){
		if((alertType & Alert.OK) == Alert.OK){
			// Index 1 follows Alert's naming order, where a cancel or no name comes first:
			// OK|CANCEL yields [cancel, ok], so this button shows ok. CLOSE uses index 0, because
			// with CLOSE alone the list holds only its name.
			firstBtn.setText(buttonNames[1]);
		}
		if((alertType & Alert.YES) == Alert.YES){
			firstBtn.setText(buttonNames[1]);
		}
		if((alertType & Alert.CLOSE) == Alert.CLOSE){
			firstBtn.setText(buttonNames[0]);
		}
	}
}
