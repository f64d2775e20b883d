/*
 * Runs a soundboard screen whose buttons sit in four table pages inside a ViewFlipper, and each
 * button plays a raw audio resource. onCreate builds everything in order: it clears the external
 * sound folder, loads an ad and the slide animations, creates one gesture detector, fills the
 * pages two buttons per row, wires the arrow images, then plays a greeting. Horizontal flings and
 * arrow clicks both move between pages through scrollRight and scrollLeft. Every sound goes
 * through the single shared MediaPlayer field: play releases the old player before creating the
 * next, and onDestroy releases the last one. The options menu offers Quit, which recreates an
 * empty sound folder in finish, and About.
 */
package ch.ellalio.jcvd;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Main extends ActionBarActivity implements OnTouchListener {

	/**
	 * Counts the buttons created for the current page; onCreate resets it to 0 before each page
	 * after the first.
	 */
	private int buttonDemoCpt = 0;
	/**
	 * Per-page limit of enabled buttons: after a reset, the eleventh button sees the counter at 10
	 * and is disabled. The pages here hold 10, 10, 6 and 7 buttons, so all of them are enabled.
	 */
	private final int buttonDemoCount = 10;
	/**
	 * Item ids for the options menu, matched again in onOptionsItemSelected.
	 */
	private final int MENU_QUIT = Menu.FIRST;
	private final int MENU_ABOUT = Menu.FIRST + 1;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private GestureDetector mGestureDetector;
	/**
	 * Toasts from the latest showText call, kept so the next call can cancel them before showing
	 * its own.
	 */
	List<Toast> msgToShow = new ArrayList<Toast>();
	/**
	 * External folder that is deleted at startup and recreated empty by finish; convertToFile
	 * writes resource copies into it.
	 */
	private final String SOUND_FOLDER = "/sdcard/jcvd/";
	/**
	 * The one player shared by every sound. It stays null until a create succeeds, and it is null
	 * again after a create fails.
	 */
	MediaPlayer mp = null;

	/**
	 * Adds Quit with order 0 and About with order 1, so Quit is listed first.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_QUIT, 0, "Quit");
		menu.add(0, MENU_ABOUT, 1, "About");
		return true;
	}

	/**
	 * Returns true only for Quit. About shows its dialog but still returns false, and unknown ids
	 * also return false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean cont = false;
		switch (item.getItemId()) {
		case MENU_QUIT:
			finish();
			cont = true;
			break;

		case MENU_ABOUT:
			String version = "";
			// If the package lookup fails, the dialog title ends with a space and an empty
			// version.
			try {
				version = getPackageManager().getPackageInfo(getPackageName(),
						0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name) + " " + version)
					.setMessage(R.string.about_body)
					.setIcon(R.drawable.jcvd_icon1)
					.setPositiveButton("Ok", null).show();
			break;
		}
		return cont;
	}

	@Override
	public void finish() {
		// Recreate an empty sound folder on exit
		createSoundFolder();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops and frees the shared player so no sound continues after the activity is gone; the
		// check skips this when nothing was ever created.
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Removes any sound folder left from an earlier run, so each run starts without it.
		deleteSoundFolder();

		initAds();

		// Load animations used to do the flipping of image
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils
				.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		final ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.flipperTab1);

		// Gesture detection
		mGestureDetector = new GestureDetector(this,
				new SimpleOnGestureListener() {
					// Thresholds in pixels and pixels per second. A fling counts only if its
					// vertical drift is at most 250, its horizontal travel exceeds 120 and its
					// horizontal speed exceeds 200.
					private static final int SWIPE_MIN_DISTANCE = 120;
					private static final int SWIPE_MAX_OFF_PATH = 250;
					private static final int SWIPE_THRESHOLD_VELOCITY = 200;

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.i("JCVD", "onFlying");

						try {
							// Example: from x=400,y=300 to x=250,y=320 at -900 px/s gives a drift
							// of 20, a travel of 150 and a speed of 900. That is a right-to-left
							// swipe, so it calls scrollRight unless the current view is screen_4.
							// screen_1 blocks the opposite direction in the same way.
							if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
								return false;
							if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
									&& viewFlipper.getCurrentView().getId() != R.id.screen_4) {
								// right to left swipe
								scrollRight(viewFlipper);
							} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
									&& viewFlipper.getCurrentView().getId() != R.id.screen_1) {
								// left to right swipe
								scrollLeft(viewFlipper);
							}
						} catch (Exception e) {
						}
						// Any exception raised while checking or flipping is dropped, and the
						// fling is still reported as handled.
						return true;
					}

				});

		// Each addNewRow call adds one row of two buttons, except the last row on page 4.
		TableLayout page1Tab1 = (TableLayout) findViewById(R.id.page1Tab1);
		TableLayout page2Tab1 = (TableLayout) findViewById(R.id.page2Tab1);
		TableLayout page3Tab1 = (TableLayout) findViewById(R.id.page3Tab1);
		TableLayout page4Tab1 = (TableLayout) findViewById(R.id.page4Tab1);

		addNewRow(page1Tab1,
				createButton("JCVD is back", R.raw.c_jcvdisback),
				createButton("La drogue", R.raw.c_drogue));
		addNewRow(page1Tab1,
				createButton("Déjà fait", R.raw.c_dejafait),
				createButton("Casse noisette", R.raw.c_noisette));
		addNewRow(page1Tab1,
				createButton("Branlette", R.raw.c_branle),
				createButton("Wouah ouh!", R.raw.c_wouahou));
		addNewRow(page1Tab1,
				createButton("Très centré", R.raw.c_coucou),
				createButton("Grand et beau", R.raw.c_fortbeau));
		addNewRow(page1Tab1,
				createButton("La confiance", R.raw.c_confiance),
				createButton("To be un acteur", R.raw.c_betohave));

		// Restarts the enable counter so this page is counted on its own.
		buttonDemoCpt = 0;
		addNewRow(page2Tab1,
				createButton("Aware", R.raw.c_aware),
				createButton("La Touche", R.raw.c_touche));
		addNewRow(page2Tab1,
				createButton("Inside / Outside", R.raw.c_insideoutside),
				createButton("Savais déjà", R.raw.c_savaisdeja));
		addNewRow(page2Tab1,
				createButton("Je crois au moment", R.raw.c_moment),
				createButton("La Femme", R.raw.c_pondre));
		addNewRow(page2Tab1,
				createButton("Tout à une raison", R.raw.c_toutauneraison),
				createButton("Un homme change", R.raw.c_change));
		addNewRow(page2Tab1,
				createButton("J'aime les gens", R.raw.c_aimelesgens),
				createButton("It's fantastic", R.raw.c_fantastic));

		buttonDemoCpt = 0;
		addNewRow(page3Tab1,
				createButton("Spiritualité", R.raw.c_spiritualite),
				createButton("JCVD et Dieu", R.raw.c_dieu));
		addNewRow(page3Tab1,
				createButton("Adam et Eve", R.raw.c_pectine),
				createButton("Près de Dieu", R.raw.c_dieuphone));
		addNewRow(page3Tab1,
				createButton("Aware of love", R.raw.c_awareoflove),
				createButton("L' Homme", R.raw.c_femmecree));

		buttonDemoCpt = 0;
		addNewRow(page4Tab1,
				createButton("1 + 1 = ?", R.raw.c_1plus1),
				createButton("Le chiffre 7", R.raw.c_chiffre7));
		addNewRow(page4Tab1,
				createButton("Le chiffre 13", R.raw.c_chiffre13),
				createButton("Le temps", R.raw.c_letemps));
		addNewRow(page4Tab1,
				createButton("L'électricit", R.raw.c_molecules),
				createButton("Les molécules CO2", R.raw.c_cotwo));
		// A null second button gives a row holding a single button.
		addNewRow(page4Tab1,
				createButton("Le big bang", R.raw.c_bigbang),
				null);

		// Arrows
		ImageView imageViewS1Right = (ImageView) findViewById(R.id.S1Right);
		ImageView imageViewS2Left = (ImageView) findViewById(R.id.S2Left);
		ImageView imageViewS2Right = (ImageView) findViewById(R.id.S2Right);
		ImageView imageViewS3Left = (ImageView) findViewById(R.id.S3Left);
		ImageView imageViewS3Right = (ImageView) findViewById(R.id.S3Right);
		ImageView imageViewS4Left = (ImageView) findViewById(R.id.S4Left);

		// One click listener per direction is shared by every arrow that points that way.
		OnClickListener moveRightclickListener = new OnClickListener() {
			public void onClick(View v) {
				scrollRight(viewFlipper);
			}
		};

		OnClickListener moveLeftclickListener = new OnClickListener() {
			public void onClick(View v) {
				scrollLeft(viewFlipper);
			}
		};

		// Sends arrow touches into the same gesture detector, so a fling that starts on an arrow
		// also flips pages.
		OnTouchListener onTouchArrowLister = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("JCVD", "onTouchArrowLister");

				return mGestureDetector.onTouchEvent(event);
			}
		};

		imageViewS1Right.setOnClickListener(moveRightclickListener);
		imageViewS1Right.setOnTouchListener(onTouchArrowLister);
		imageViewS2Left.setOnClickListener(moveLeftclickListener);
		imageViewS2Left.setOnTouchListener(onTouchArrowLister);
		imageViewS2Right.setOnClickListener(moveRightclickListener);
		imageViewS2Right.setOnTouchListener(onTouchArrowLister);
		imageViewS3Left.setOnClickListener(moveLeftclickListener);
		imageViewS3Left.setOnTouchListener(onTouchArrowLister);
		imageViewS3Right.setOnClickListener(moveRightclickListener);
		imageViewS3Right.setOnTouchListener(onTouchArrowLister);
		imageViewS4Left.setOnClickListener(moveLeftclickListener);
		imageViewS4Left.setOnTouchListener(onTouchArrowLister);

		// Play the greeting message
		play(R.raw.c_hi);
	}

	/**
	 * Sets the animations on every call because scrollLeft swaps the right-slide pair onto the
	 * same flipper. Without this, a page change could reuse the last direction's animation.
	 */
	private void scrollRight(final ViewFlipper viewFlipper) {
		viewFlipper.setInAnimation(slideLeftIn);
		viewFlipper.setOutAnimation(slideLeftOut);
		viewFlipper.showNext();
	}

	/**
	 * Mirror of scrollRight: it uses the right-slide pair and moves to the previous child.
	 */
	private void scrollLeft(final ViewFlipper viewFlipper) {
		viewFlipper.setInAnimation(slideRightIn);
		viewFlipper.setOutAnimation(slideRightOut);
		viewFlipper.showPrevious();
	}

	/**
	 * Requests an ad with default settings for the ad view declared in the layout.
	 */
	private void initAds() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Touches that no child view consumes reach the activity, and they go through the gesture
	 * detector so a fling on an empty area also flips pages.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("JCVD", "onTouchEvent");
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Implements OnTouchListener by routing a view's touch events to the shared gesture detector
	 * and returning whether it consumed them.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("JCVD", "onTouch");
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * bt1 is always added, while a null bt2 leaves a one-button row. The 3-pixel top padding
	 * spaces the rows apart.
	 */
	private void addNewRow(TableLayout tb, Button bt1, Button bt2) {
		TableRow row = new TableRow(this);
		row.addView(bt1);
		if (bt2 != null) {
			row.addView(bt2);
		}
		row.setPadding(0, 3, 0, 0);
		tb.addView(row);
	}

	/**
	 * Passes message id 0, so showText skips the toast step for these buttons.
	 */
	private Button createButton(String text, int res) {
		return createButton(text, res, 0);
	}

	private Button createButton(final String text, final int sndRes, final int msgRes) {
		CoolButton bt = new CoolButton(this);
		// Post-increment compares the count before it grows, so counts 0 through 9 enable a button
		// and 10 onward disable it.
		bt.setEnabled(buttonDemoCpt++ < buttonDemoCount);
		bt.setText(text);
		bt.setTextAppearance(this, R.style.ButtonText);
		bt.setSingleLine(false);
		bt.setOnTouchListener(this);

		bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
		// A click plays the button's sound and then shows its message array, if it has one.
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play(sndRes);
				showText(msgRes);
			}
		});

		// This listener replaces the one set above and forwards touches to the gesture detector,
		// so a fling that starts on a button still flips pages.
		bt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		return bt;
	}

	/**
	 * Does nothing for id 0. Otherwise it cancels every toast from the previous call, then shows
	 * one long toast for each string in the array and keeps them for the next cancel.
	 */
	private void showText(int msgArrayRes) {
		if (msgArrayRes != 0) {
			Resources res = getResources();
			String[] messages = res.getStringArray(msgArrayRes);
			for (Toast toast : msgToShow) {
				toast.cancel();
			}
			msgToShow.clear();
			for (String msg : messages) {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				msgToShow.add(toast);
				toast.show();
			}
		}
	}

	/**
	 * Deletes depth first: each child is deleted, recursing into subfolders, and the method
	 * returns false at the first failure, leaving the remaining entries in place. A plain file
	 * skips the loop and is deleted directly.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] childs = dir.list();
			for (int i = 0; i < childs.length; i++) {
				boolean success = deleteDir(new File(dir, childs[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	private void deleteSoundFolder() {
		File sddir = new File(SOUND_FOLDER);
		// The folder is checked for existence first; the result of deleteDir is ignored.
		if (sddir.exists()) {
			deleteDir(sddir);
		}
	}

	private void createSoundFolder() {
		File sddir = new File(SOUND_FOLDER);

		// Delete folder if it exists
		if (sddir.exists()) {
			deleteDir(sddir);
		}

		// After the delete above, this makes the folder exist again and empty. A failed mkdirs is
		// only logged.
		if (!sddir.mkdirs()) {
			Log.e("TAG", "Create dir in sdcard failed");
		}
	}

	/**
	 * Copies a raw resource into SOUND_FOLDER, named after its numeric id; for example, id 42
	 * becomes 42.mp3.
	 */
	protected File convertToFile(int res) throws Exception {
		File rtNew = new File(SOUND_FOLDER + res + ".mp3");
		rtNew.deleteOnExit();

		InputStream fIn = getBaseContext().getResources().openRawResource(res);
		// The buffer is sized from available() and filled by a single read before the stream is
		// closed.
		int size = fIn.available();
		byte[] buffer = new byte[size];
		fIn.read(buffer);
		fIn.close();

		// Writes the buffer to the file, replacing any earlier content, and flushes before
		// closing.
		FileOutputStream rtFOS = new FileOutputStream(rtNew);
		rtFOS.write(buffer);
		rtFOS.flush();
		rtFOS.close();

		return rtNew;
	}

	private void play(int res) {

		// Release the previous player, whether it is still playing or not
		if (mp != null) {
			// Stop, reset and release free the old player before a new one is made, so only one
			// player is alive at a time.
			mp.stop();
			mp.reset();
			mp.release();
		}

		try {
			// create returns null when the resource cannot be prepared, so start is guarded and mp
			// stays null for the next call.
			mp = MediaPlayer.create(this, res);
			if (mp != null) {
				mp.start();
			}
		} catch (Exception e) {
			// Any other failure is printed, and no sound plays.
			e.printStackTrace();
		}

	}
}
