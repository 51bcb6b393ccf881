/*
 * Runs the activity through its whole lifecycle under Robolectric with native graphics. It then
 * renders the window's decor view into a same-sized ARGB bitmap, writes that bitmap as a PNG file
 * and prints where the file went.
 */
package org.ap.tractorpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

//The host's part: starts TractorPuzzle on an 800x480 landscape screen and saves what it shows
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TractorPuzzleLauncher {
	@Test
	public void start() throws Exception {
		TractorPuzzle activity = Robolectric.buildActivity(TractorPuzzle.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// setup() has laid out the decor view, so its width and height are the configured screen
		// size.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The relative path resolves against the working directory, so the target folder must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + "; its screen is in target/screen.png");
	}
}
