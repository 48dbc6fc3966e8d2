/*
 * Shows a full-screen wait dialog whose runner image spins from construction onward. showDlg and
 * hideDlg toggle the dialog, while setMessage stores the text and posts the view update onto the
 * current activity's UI handler, so the change runs on that handler's thread.
 */
package com.dranorex.android.aplib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranorex.android.aplib.R;
import com.dranorex.android.aplib.tools.ActivityManager;

public class InfiniteProgress {
	private Dialog dialog = null;
	private ImageView logo = null;
	private ImageView runner = null;
	private TextView message = null;
	
	private String _message = "";

	public InfiniteProgress(Context c, ViewGroup mainLayout){
		if(dialog != null){
			hideDlg();
			dialog = null;
		}

		dialog = new Dialog(c, R.style.WaitDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflator = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.dialog_infinite_progress,null);
		
		dialog.setContentView(v);
		// Set after setContentView so the window takes the full screen width and height.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		logo = (ImageView)v.findViewById(R.id.logo);
		runner = (ImageView)v.findViewById(R.id.runner);
		// The animation starts here rather than in showDlg, so it is already running before the
		// dialog is first shown.
		runner.startAnimation(AnimationUtils.loadAnimation(c, R.anim.infinite_progress));
		
		message = (TextView)v.findViewById(R.id.message);
	}
	
	public InfiniteProgress(Context c){
		this(c, null);
	}

	public void showDlg(){
		// A showing dialog is dismissed first, so each call shows it again from a dismissed state.
		if(dialog != null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			dialog.show();
		}
	}

	public void hideDlg(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public void setMessage(String msg){
		_message = msg;
		_tryToSetMessage();
	}
	
	private void _tryToSetMessage(){
		if(message != null){
			// Needs a current activity registered with ActivityManager, since the handler comes
			// from it and not from the dialog's context.
			final Handler handler = ActivityManager.getInstance().getCurrentActivity().getUIHandler(); 
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Reads _message when the runnable runs, so with several queued posts each one
					// shows the latest text; an empty string hides the view with INVISIBLE, which
					// keeps its layout space.
					if(_message.length() > 0){
						message.setText(_message);
						message.setVisibility(View.VISIBLE);
					}else{
						message.setVisibility(View.INVISIBLE);
					}
					handler.removeCallbacks(this);
				}
			});
		}
	}
}
