/*
 * Tests the library's dialogs. Alert opens a caller-chosen MessageDialog subclass and returns the
 * pressed button to a ResponseInfo target, and a message view with its own id still gets the text.
 * A destroyed caller loses its UPDATE_PROGRESS handler, and InfiniteProgress shows, updates and
 * hides its dialog. Robolectric does not launch started activities, so dialog activities are built
 * from the caller's started intent and results are passed back with receiveResult.
 */
package com.dranorex.android.aplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldalor.tempmeter.Phone;
import com.dranorex.android.aplib.dialog.Alert;
import com.dranorex.android.aplib.dialog.InfiniteProgress;
import com.dranorex.android.aplib.dialog.MessageDialog;
import com.dranorex.android.aplib.evt.Event;
import com.dranorex.android.aplib.evt.EventDispatcher;
import com.dranorex.android.aplib.info.ResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alert with the caller's MessageDialog, and the InfiniteProgress wait dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	/** The caller's dialog: a title, the message and the two buttons. */
	public static class YesNoDialog extends MessageDialog {
		/**
		 * These are set while the layout is built, so getInheritViews returns them only after
		 * getMessageDialogLayout has run.
		 */
		private TextView title = null;
		private TextView message = null;
		private LinearLayout buttons = null;

		@Override
		public View getMessageDialogLayout() {
			LinearLayout layout = new LinearLayout(this);
			title = new TextView(this);
			message = new TextView(this);
			// The message view uses the library's R.id.message, the id the first test looks it up
			// by.
			message.setId(R.id.message);
			buttons = new LinearLayout(this);
			// Two unlabelled buttons; the test expects child 1 to be labelled yes and child 0 no.
			buttons.addView(new Button(this));
			buttons.addView(new Button(this));
			layout.addView(title);
			layout.addView(message);
			layout.addView(buttons);
			return layout;
		}

		@Override
		public View[] getInheritViews() {
			// Order matters: index 1 is read as the message and index 2 as the button row.
			return new View[] { title, message, buttons };
		}
	}

	@Test
	public void alertAsksWithTheCallersDialogAndDeliversTheAnswer() {
		// dialogClass is static, so it stays set for later tests in the same run.
		Alert.dialogClass = YesNoDialog.class;
		Caller owner = Robolectric.buildActivity(Caller.class).setup().get();
		// YES | NO combines the two button flags, and the answer goes to onAnswer(int) on owner.
		Alert.show(owner, "Remove", "Remove it?", Alert.YES | Alert.NO, new ResponseInfo(owner, "onAnswer", int.class));

		// Taking the dialog's intent off the queue means the next check sees only what the second
		// show starts.
		Intent asked = shadowOf(owner).getNextStartedActivity();
		// The first alert is still open, so this show must start nothing.
		Alert.show(owner, "Again", "Dropped while one is open", Alert.OK);
		assertNull(shadowOf(owner).getNextStartedActivity());

		// The dialog is built from the captured intent, since nothing else launches it.
		YesNoDialog dialog = Robolectric.buildActivity(YesNoDialog.class, asked).setup().get();
		LinearLayout buttons = (LinearLayout) dialog.getInheritViews()[2];
		assertEquals("Remove it?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(owner.getString(R.string.btn_name_yes), ((Button) buttons.getChildAt(1)).getText().toString());
		assertEquals(owner.getString(R.string.btn_name_no), ((Button) buttons.getChildAt(0)).getText().toString());

		// Child 1 is the yes button; the click must finish the dialog with YES stored under
		// Alert.CLOSE_RESULT.
		buttons.getChildAt(1).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Alert.YES, shadowOf(dialog).getResultIntent().getIntExtra(Alert.CLOSE_RESULT, 0));
		// Passing the result back must deliver YES to onAnswer and clear Alert.isOpen.
		shadowOf(owner).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(Alert.YES, owner.answer);
		assertFalse(Alert.isOpen);
	}

	/** A caller's dialog whose message view has an id of its own. */
	public static class OwnIdDialog extends YesNoDialog {
		@Override
		public View getMessageDialogLayout() {
			View layout = super.getMessageDialogLayout();
			// With a generated id, the message view can no longer be found by R.id.message, so the
			// text has to reach it through getInheritViews.
			getInheritViews()[1].setId(View.generateViewId());
			return layout;
		}
	}

	@Test
	public void dialogShowsTheMessageInItsOwnMessageView() {
		// The intent is built directly with the dialog's extras, without going through Alert.
		Intent asked = new Intent(RuntimeEnvironment.getApplication(), OwnIdDialog.class)
				.putExtra("message", "Saved").putExtra("alertType", Alert.OK)
				.putExtra("buttonNames", new String[] { "Close", "OK" });
		OwnIdDialog dialog = Robolectric.buildActivity(OwnIdDialog.class, asked).setup().get();
		assertEquals("Saved", ((TextView) dialog.getInheritViews()[1]).getText().toString());
	}

	@Test
	public void destroyedCallerNoLongerTakesUpdateProgress() {
		ActivityController<Caller> controller = Robolectric.buildActivity(Caller.class).setup();
		// After a full teardown the dispatcher must hold no onUpdateProgress(int, int) handler for
		// this caller.
		controller.pause().stop().destroy();
		assertNull(EventDispatcher.getInstance().findHandlerInfo(Event.UPDATE_PROGRESS, controller.get(), "onUpdateProgress", int.class, int.class));
	}

	@Test
	public void waitDialogShowsItsRunnerAndMessage() {
		Caller owner = Robolectric.buildActivity(Caller.class).setup().get();
		InfiniteProgress progress = new InfiniteProgress(owner);
		// showDlg shows an ordinary Dialog, which ShadowDialog returns as the latest one.
		progress.showDlg();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		ImageView runner = (ImageView) shown.findViewById(R.id.runner);
		assertNotNull(runner.getAnimation());
		// The runner image turns on an animation that repeats without end.
		assertEquals(android.view.animation.Animation.INFINITE, runner.getAnimation().getRepeatCount());

		progress.setMessage("Loading devices");
		// Lets queued main-looper work run before the message view is read.
		Phone.pass(50);
		TextView message = (TextView) shown.findViewById(R.id.message);
		assertEquals("Loading devices", message.getText().toString());
		assertEquals(View.VISIBLE, message.getVisibility());

		// hideDlg must dismiss the same dialog that showDlg showed.
		progress.hideDlg();
		assertFalse(shown.isShowing());
	}
}
