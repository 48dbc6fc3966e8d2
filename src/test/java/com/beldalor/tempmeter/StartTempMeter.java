package com.beldalor.tempmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone does, with Robolectric as the phone: the intro runs until it opens the
 * device list, which is then shown, printed and saved as target/screen.png. Not part of the test
 * run: mvn -q -B test -Dtest=StartTempMeter
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTempMeter {

	@Test
	public void start() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Uses peek rather than get, so open() can still take the intent.
		Phone.waitUntil("the intro to finish", 10000, () -> shadowOf(main).peekNextStartedActivity() != null);
		Activity shown = Phone.open(main, com.beldalor.tempmeter.scene.DeviceListActivity.class);
		// Gives the list time to finish its first updates before it is printed.
		Phone.pass(200);

		System.out.println("Screen shown: " + shown.getClass().getSimpleName());
		_printTexts(shown.getWindow().getDecorView());

		View root = shown.getWindow().getDecorView();
		// The decor view must have been laid out. With zero width or height createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, the project root under Maven.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screen.png");
	}

	private void _printTexts(View view) {
		// An invisible view hides its whole subtree, and empty texts are not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) _printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
