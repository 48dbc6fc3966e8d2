/*
 * Places ViewContainer subclasses in a fresh LinearLayout, set as a test activity's content before
 * each test. _polling checks from outside whether the shared dispatcher holds an enterFrameEvent
 * handler calling the panel's onCheckViewDimension, and Panel counts its onViewReady calls. The
 * tests expect polling only while a panel is attached and not yet ready, a replaced FrameRunner to
 * keep driving it, and positioning and child removal to work under any parent's layout params.
 */
package com.dranorex.android.aplib.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beldalor.tempmeter.Phone;
import com.dranorex.android.aplib.Caller;
import com.dranorex.android.aplib.evt.EventDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's view containers in a caller's screen: when they poll their size through the frame
 * runner, and how they move and drop children inside any parent.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewContainerTest {

	private Caller host = null;
	private LinearLayout root = null;

	/** A caller's container that counts its onViewReady calls. */
	public static class Panel extends ViewContainer {
		int ready = 0;

		public Panel(Context context) {
			super(context);
		}

		@Override
		public void onViewReady() {
			ready++;
		}
	}

	@Before
	public void openScreen() {
		host = Robolectric.buildActivity(Caller.class).setup().get();
		root = new LinearLayout(host);
		host.setContentView(root);
	}

	private boolean _polling(Panel panel) {
		return EventDispatcher.getInstance().findHandlerInfo("enterFrameEvent", panel, "onCheckViewDimension") != null;
	}

	@Test
	public void containerPollsItsSizeOnlyWhileAttached() {
		final Panel panel = new Panel(host);
		assertFalse(_polling(panel));
		// Zero width means the panel is attached without a usable size, so polling is expected to
		// start here and stop again on removeView.
		root.addView(panel, new LinearLayout.LayoutParams(0, 40));
		assertTrue(_polling(panel));
		root.removeView(panel);
		assertFalse(_polling(panel));

		root.addView(panel, new LinearLayout.LayoutParams(60, 40));
		// At 60 by 40 the panel becomes ready once, after which its handler is expected to be
		// gone.
		Phone.waitUntil("the panel to be ready", 10000, () -> panel.ready == 1);
		assertFalse(_polling(panel));
	}

	@Test
	public void replacedFrameRunnerStillTicks() {
		final FrameRunner old = FrameRunner.getInstance();
		// After destroy, getInstance must hand out a new runner; the panel added next reaches
		// onViewReady only if that runner ticks.
		old.destroy();
		assertTrue(old != FrameRunner.getInstance());
		final Panel panel = new Panel(host);
		root.addView(panel, new LinearLayout.LayoutParams(60, 40));
		Phone.waitUntil("the panel to be ready", 10000, () -> panel.ready == 1);
	}

	@Test
	public void moveAndRemoveWorkInAnyParent() {
		ViewContainer box = new ViewContainer(host);
		root.addView(box, new LinearLayout.LayoutParams(50, 20));
		// setX is expected to write the left margin of the LinearLayout.LayoutParams already in
		// place, 12f giving 12, without swapping the params type.
		box.setX(12f);
		assertTrue(box.getLayoutParams() instanceof LinearLayout.LayoutParams);
		assertEquals(12, ((MarginLayoutParams) box.getLayoutParams()).leftMargin);

		View child = new View(host);
		// The child is given RelativeLayout params inside a ViewContainer; after removal the box
		// has no children and the child has no parent.
		box.addView(child, new RelativeLayout.LayoutParams(10, 10));
		box.removeView(child);
		assertEquals(0, box.getChildCount());
		assertNull(child.getParent());
	}
}
