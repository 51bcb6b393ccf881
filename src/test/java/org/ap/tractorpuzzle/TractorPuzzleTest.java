/*
 * Drives the real activity under Robolectric on an 800x480 landscape mdpi screen, sending it touch
 * events and checking both model state and rendered pixels. Setup builds the activity, finds the
 * PuzzleView inside the content view and reads private state by reflection: the view's current
 * Jigsaw and the sound player's SoundPool. Expected colors come from each drawable's top-left
 * pixel. Each piece's target position is recomputed from the JSON in the pieces string resource.
 * Pieces only get a size once drawn, so tests that drag must render the screen first.
 */
package org.ap.tractorpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.ads.AdView;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TractorPuzzleTest {
	private TractorPuzzle activity;
	private PuzzleView view;
	private ShadowSoundPool sounds;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(TractorPuzzle.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of the content view is a ViewGroup, and its first child is the puzzle
		// view.
		view = (PuzzleView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		sounds = shadowOf((SoundPool) field(SoundPlayer.getInstance(activity), "soundPool"));
		// Sounds played during startup are cleared, so wasResourcePlayed later only sees plays
		// caused by the test.
		sounds.clearPlayed();
	}

	@Test
	public void startShowsTheWelcomeOverTheBackgroundBesideTheBanner() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		Bitmap screen = screen();
		// These checks hold only where the drawn image shows, at the sampled screen point, the
		// same color as the drawable's top-left pixel.
		assertEquals(color(R.drawable.welcome), screen.getPixel(400, 240));
		assertEquals(color(R.drawable.bg_800x480), screen.getPixel(150, 240));
	}

	/**
	 * 640x360 is below the 800x480 minimum, so setup() in start() already shows the dialog.
	 */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void smallScreenDialogOkFinishes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry. This program requires higher density resolution. Minimum is 800x480",
			shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the click, so the dismissal and finish
		// happen before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachPuzzleLoadsItsPiecesScatteredWithTheirPlaces() throws Exception {
		JSONArray json = new JSONArray(activity.getString(R.string.pieces));
		PuzzleManager manager = PuzzleManager.getInstance(activity);
		// nextPuzzle is called once for each puzzle listed in the resource.
		for (int i = 0; i < json.length(); ++i) {
			Jigsaw jigsaw = manager.nextPuzzle();
			Point[] places = places(jigsaw);
			assertEquals(places.length, jigsaw.pieces.size());
			for (int j = 0; j < places.length; ++j) {
				Piece p = jigsaw.pieces.get(j);
				// Loose pieces are scattered in the region x < 120, y < 350.
				assertTrue(p.getPosition().x < 120 && p.getPosition().y < 350);
				// Moving by the exact difference puts the piece on its origin, so move locks it
				// and returns true.
				assertTrue(p.move(places[j].x - p.getPosition().x, places[j].y - p.getPosition().y));
			}
		}
	}

	@Test
	public void dragAPieceOntoItsPlace() throws Exception {
		// The first touch anywhere dismisses the welcome screen.
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		Bitmap screen = screen();
		Point offset = PuzzleManager.getInstance(activity).getOffset();
		Jigsaw jigsaw = jigsaw();
		assertEquals(color(jigsaw.name + "_outline"), screen.getPixel(offset.x + 500, offset.y + 5));
		assertEquals(color(R.drawable.btnprev), screen.getPixel(25, 25));
		assertEquals(color(R.drawable.btnnext), screen.getPixel(775, 25));

		int last = jigsaw.pieces.size() - 1;
		Piece piece = jigsaw.pieces.get(last);
		//one quick move past every loose piece (x < 375) still carries it
		Point from = new Point(piece.getPosition());
		// Pressing 60 pixels in from the corner assumes the piece is more than 60 pixels wide and
		// high.
		touch(MotionEvent.ACTION_DOWN, from.x + 60, from.y + 60);
		touch(MotionEvent.ACTION_MOVE, 400, from.y + 60);
		touch(MotionEvent.ACTION_UP, 400, from.y + 60);
		// The finger moved from from.x + 60 to 400, so the piece moves by 340 - from.x and lands
		// at x = 340; y is unchanged because the move is horizontal.
		assertEquals(new Point(340, from.y), piece.getPosition());
		drag(piece, places(jigsaw)[last]);
		assertTrue(piece.isLocked());
		assertEquals(places(jigsaw)[last], piece.getPosition());
		assertEquals(1, jigsaw.placedCount);
		// The lock is signalled by a 50 ms vibration and the locked sound.
		assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(sounds.wasResourcePlayed(R.raw.locked));
	}

	@Test
	public void placingEveryPieceCompletesThePuzzle() throws Exception {
		Jigsaw jigsaw = play();
		complete(jigsaw);
		assertTrue(sounds.wasResourcePlayed(R.raw.tada));
		// After the last lock the finished picture is fully opaque and the placed count has been
		// reset to 0.
		assertEquals(255, jigsaw.completedPaint.getAlpha());
		assertEquals(0, jigsaw.placedCount);
		Point offset = PuzzleManager.getInstance(activity).getOffset();
		Bitmap screen = screen();
		assertEquals(color(jigsaw.name), screen.getPixel(offset.x + 255, offset.y + 185));
		assertEquals(color(R.drawable.bg_800x480), screen.getPixel(150, 470));
	}

	@Test
	public void cornersSwitchPuzzlesAndScatterThem() throws Exception {
		Jigsaw first = play();
		complete(first);
		// Tapping the corner buttons sampled above switches to the next puzzle and then back to
		// the previous one.
		touch(MotionEvent.ACTION_DOWN, 775, 25);
		Jigsaw next = jigsaw();
		assertNotSame(first, next);
		touch(MotionEvent.ACTION_DOWN, 25, 25);
		assertSame(first, jigsaw());
		// Going back resets the picture to transparent and unlocks and rescatters every piece.
		assertEquals(0, first.completedPaint.getAlpha());
		for (Piece p : first.pieces) {
			assertFalse(p.isLocked());
			assertTrue(p.getPosition().x < 120 && p.getPosition().y < 350);
		}
	}

	@Test
	public void aPieceShortOfItsPlaceStaysLooseAndALockedOneStaysPut() throws Exception {
		Jigsaw jigsaw = play();
		int last = jigsaw.pieces.size() - 1;
		Piece piece = jigsaw.pieces.get(last);
		Point place = places(jigsaw)[last];
		// Stopping 20 pixels short is outside the 10-pixel TOLERANCE, so the piece stays loose.
		drag(piece, new Point(place.x - 20, place.y));
		assertFalse(piece.isLocked());
		assertEquals(0, jigsaw.placedCount);

		drag(piece, place);
		// A locked piece ignores further drags, and it is not counted twice.
		drag(piece, new Point(place.x - 40, place.y));
		assertEquals(place, piece.getPosition());
		assertEquals(1, jigsaw.placedCount);
	}

	@Test
	public void serializePiecesListsEachPosition() throws Exception {
		Jigsaw jigsaw = jigsaw();
		String expected = "";
		for (int i = 0; i < jigsaw.pieces.size(); ++i) {
			jigsaw.pieces.get(i).setPosition(i, 10 * i);
			// Each piece adds "[x,y]," including a trailing comma; for example, piece 2 adds
			// "[2,20],".
			expected += "[" + i + "," + 10 * i + "],";
		}
		assertEquals(expected, jigsaw.serializePieces());
	}

	//dismisses the welcome and draws the puzzle, which gives its pieces their size
	private Jigsaw play() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 400, 240);
		screen();
		return jigsaw();
	}

	//moves the finger from inside the piece in small steps, as a finger does
	private void drag(Piece piece, Point to) {
		// The finger starts 60 pixels inside the piece and keeps that same offset at the end
		// point.
		int x = piece.getPosition().x + 60, y = piece.getPosition().y + 60;
		int endX = x + to.x - piece.getPosition().x, endY = y + to.y - piece.getPosition().y;
		touch(MotionEvent.ACTION_DOWN, x, y);
		while (x != endX || y != endY) {
			// Each axis steps at most 5 pixels per move; for example, going from 0 to 12 gives 5,
			// 10, 12.
			x += Math.max(-5, Math.min(5, endX - x));
			y += Math.max(-5, Math.min(5, endY - y));
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, x, y);
	}

	//the last loose piece under the finger is the one picked: place them from the last
	private void complete(Jigsaw jigsaw) throws Exception {
		Point[] places = places(jigsaw);
		// Working from the last piece ensures the piece picked under the finger is the one being
		// dragged.
		for (int i = places.length - 1; i >= 0; --i)
			drag(jigsaw.pieces.get(i), places[i]);
	}

	//each piece's place: the offset plus its x,y less the first piece's
	private Point[] places(Jigsaw jigsaw) throws Exception {
		JSONArray json = new JSONArray(activity.getString(R.string.pieces));
		Point offset = PuzzleManager.getInstance(activity).getOffset();
		for (int i = 0; i < json.length(); ++i) {
			JSONObject puzzle = json.getJSONObject(i);
			if (!puzzle.getString("name").equals(jigsaw.name))
				continue;
			JSONArray xy = puzzle.getJSONArray("puzzles");
			Point[] places = new Point[xy.length()];
			for (int j = 0; j < places.length; ++j)
				places[j] = new Point(offset.x + xy.getJSONArray(j).getInt(0) - xy.getJSONArray(0).getInt(0),
					offset.y + xy.getJSONArray(j).getInt(1) - xy.getJSONArray(0).getInt(1));
			return places;
		}
		// Fails the test if the jigsaw's name is missing from the resource.
		throw new AssertionError("no puzzle " + jigsaw.name);
	}

	private void touch(int action, int x, int y) {
		// Times and meta state are 0; going through the activity lets the view hierarchy route the
		// event as a real touch would.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private Bitmap screen() {
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen;
	}

	private int color(int drawable) {
		// Decodes the whole drawable on each call and returns its top-left ARGB pixel.
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
	}

	private int color(String drawable) {
		// Resolves the drawable name, such as a puzzle name plus "_outline", to its resource id in
		// the app's package.
		return color(activity.getResources().getIdentifier(drawable, "drawable", activity.getPackageName()));
	}

	private Jigsaw jigsaw() throws Exception {
		return (Jigsaw) field(view, "jigsaw");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class, and setAccessible allows reading
		// private fields.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
