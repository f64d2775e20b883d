/*
 * Robolectric tests that launch Main and check what it shows, plays and cleans up. setUp prepares
 * the fake media layer and the sound folder, then runs the full launch through an
 * ActivityController. The helpers read state back from the activity: buttons() flattens a table
 * into a list of its buttons, screen() names the flipper's current page, and playing() names the
 * raw sound that activity.mp has loaded. fling() builds swipe gestures so that page turns can be
 * tested without the arrow buttons. The tests read Main's mp field and call its convertToFile
 * directly, and they read the AdView stub's loadedRequest.
 */
package ch.ellalio.jcvd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Launch must delete this folder and Quit must leave it empty; convertToFile writes into it.
	 */
	private static final File SOUND_FOLDER = new File("/sdcard/jcvd/");
	private ActivityController<Main> controller;
	private Main activity;
	private ViewFlipper flipper;

	@Before
	public void setUp() {
		// The host's side: Robolectric's MediaPlayer is told that every source is playable media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Something left in the sound folder, for the launch to wipe.
		new File(SOUND_FOLDER, "left").mkdirs();
		// setup() runs create, start and resume, so the greeting and the ad load have both
		// happened before any test body runs.
		controller = Robolectric.buildActivity(Main.class).setup();
		activity = controller.get();
		flipper = (ViewFlipper) activity.findViewById(R.id.flipperTab1);
	}

	/**
	 * Walks the rows top to bottom and the cells left to right, so index 0 is the top-left button;
	 * any child that is not a TableRow or a Button throws ClassCastException.
	 */
	private List<Button> buttons(int tableId) {
		List<Button> buttons = new ArrayList<Button>();
		TableLayout table = (TableLayout) activity.findViewById(tableId);
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				buttons.add((Button) row.getChildAt(c));
			}
		}
		return buttons;
	}

	private int screen() {
		return flipper.getCurrentView().getId();
	}

	private int playing() {
		// The resource id handed to whichever player Main holds now, since the field is read again
		// on every call.
		return shadowOf(activity.mp).getSourceResId();
	}

	/** A 300 px horizontal fling over 40 ms, sent to the view, or to the activity when null. */
	private void fling(View view, float fromX, float toX, float toY) {
		// For fling(null, 400, 100, 300), x goes 400, 250, 100 while y stays at 300; a toY of 600
		// adds a 300 px downward drift.
		float[][] points = { { fromX, 300 }, { (fromX + toX) / 2, (300 + toY) / 2 }, { toX, toY } };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// The event times are 0, 20 and 40 ms after a down time of 0.
			MotionEvent event = MotionEvent.obtain(0, i * 20, actions[i], points[i][0], points[i][1], 0);
			// Passing a view checks that swipes starting on a button or an arrow still reach the
			// page logic.
			if (view == null) {
				activity.onTouchEvent(event);
			} else {
				view.dispatchTouchEvent(event);
			}
		}
	}

	@Test
	public void launchShowsPageOneAndGreets() {
		assertEquals(R.id.screen_1, screen());
		List<String> labels = new ArrayList<String>();
		for (Button button : buttons(R.id.page1Tab1)) {
			labels.add(button.getText().toString());
		}
		assertEquals(Arrays.asList("JCVD is back", "La drogue", "Déjà fait", "Casse noisette",
				"Branlette", "Wouah ouh!", "Très centré", "Grand et beau", "La confiance",
				"To be un acteur"), labels);
		// This is only non-null if Main called loadAd on the stub.
		assertNotNull(((AdView) activity.findViewById(R.id.adView)).loadedRequest);
		assertEquals(R.raw.c_hi, playing());
		assertTrue(activity.mp.isPlaying());
		assertFalse(SOUND_FOLDER.exists());
	}

	@Test
	public void everyPageHoldsItsButtonsAllEnabled() {
		int[] tables = { R.id.page1Tab1, R.id.page2Tab1, R.id.page3Tab1, R.id.page4Tab1 };
		// 10 + 10 + 6 + 7 gives 33 buttons across the four pages.
		int[] counts = { 10, 10, 6, 7 };
		for (int p = 0; p < 4; p++) {
			List<Button> buttons = buttons(tables[p]);
			assertEquals(counts[p], buttons.size());
			for (Button button : buttons) {
				assertTrue(button.getText() + " enabled", button.isEnabled());
			}
		}
	}

	@Test
	public void tapPlaysOwnSoundAndReleasesThePlayerBefore() {
		List<Button> buttons = buttons(R.id.page1Tab1);
		buttons.get(0).performClick();
		assertEquals(R.raw.c_jcvdisback, playing());
		// Kept so its state can be checked after Main replaces mp.
		MediaPlayer first = activity.mp;
		buttons.get(1).performClick();
		assertEquals(R.raw.c_drogue, playing());
		assertTrue(activity.mp.isPlaying());
		// END is the shadow's state after release(), so the old player was freed when the next
		// sound started.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void arrowsChangePage() {
		activity.findViewById(R.id.S1Right).performClick();
		assertEquals(R.id.screen_2, screen());
		assertNotNull(flipper.getInAnimation());
		activity.findViewById(R.id.S2Left).performClick();
		assertEquals(R.id.screen_1, screen());
	}

	@Test
	public void swipesChangePageWithinTheFourScreens() {
		// A leftward swipe moves to the next page.
		fling(null, 400, 100, 300);
		assertEquals(R.id.screen_2, screen());
		fling(null, 100, 400, 300);
		assertEquals(R.id.screen_1, screen());
		// A rightward swipe on page 1 leaves it there, so pages do not wrap.
		fling(null, 100, 400, 300);
		assertEquals(R.id.screen_1, screen());

		fling(buttons(R.id.page1Tab1).get(0), 400, 100, 300);
		assertEquals(R.id.screen_2, screen());
		fling(activity.findViewById(R.id.S2Right), 400, 100, 300);
		assertEquals(R.id.screen_3, screen());
		fling(null, 400, 100, 300);
		// The second swipe from page 4 stays on page 4.
		fling(null, 400, 100, 300);
		assertEquals(R.id.screen_4, screen());

		// This swipe drifts 300 px vertically as well as horizontally, and the test expects it to
		// be ignored.
		fling(null, 100, 400, 600);
		assertEquals(R.id.screen_4, screen());
	}

	@Test
	public void menuQuitAndAbout() {
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("JCVD 1.0", shadowOf(about).getTitle());
		assertEquals(activity.getString(R.string.about_body), shadowOf(about).getMessage());

		shadowOf(activity).clickMenuItem(Menu.FIRST);
		assertTrue(activity.isFinishing());
		// list() returns null for a missing folder, so this proves the folder still exists but is
		// empty.
		assertArrayEquals(new String[0], SOUND_FOLDER.list());
	}

	@Test
	public void convertToFileCopiesTheRawSound() throws Exception {
		// Recreated because the launch deleted it.
		SOUND_FOLDER.mkdirs();
		File file = activity.convertToFile(R.raw.c_hi);
		// The copy is named after the resource id's number plus ".mp3".
		assertEquals(new File(SOUND_FOLDER, R.raw.c_hi + ".mp3"), file);
		try (InputStream raw = activity.getResources().openRawResource(R.raw.c_hi)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void destroyReleasesThePlayer() {
		MediaPlayer player = activity.mp;
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
