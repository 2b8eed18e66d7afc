/*
 * Drives both list screens, Drag Mode and Slide Mode, under Robolectric and checks what they show
 * and do: the database copy on start, the five-row pages and their buttons, the home button, which
 * rows open a puzzle, the ad row, and two screen methods reached by reflection. Every test starts
 * from an emptied data directory, and PuzzleTest reuses the static helpers.
 */
package com.evlelor.fun.game.jigsaw.puzzle.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
	static final String DATA = "/data/data/com.evlelor.fun.game.jigsaw.puzzle.dragon";
	static final String DB = DATA + "/databases/pzs.db";

	@Before
	public void freshStart() {
		reset();
	}

	/**
	 * Removing the whole data directory, database included, makes the next screen create its
	 * database again.
	 */
	static void reset() {
		deleteAll(new File(DATA));
		// The screens' AsyncTasks run on the calling thread, so each load ends before the next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Children go first because File.delete removes only an empty directory; listFiles gives null
	 * for a plain file or a missing path, so the loop treats both as having no children.
	 */
	static void deleteAll(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		file.delete();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Idling the main looper runs whatever the click posted, such as the list update after a page
	 * load, before the caller asserts.
	 */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's shadow records the resource id the drawable was made from, so it can be
	 * compared with an R.drawable id.
	 */
	static int image(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The row at position as the screen's adapter binds it: number, times, moves and badge. */
	static String row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// With no view to recycle, getView binds a fresh row from the adapter's current data
		// rather than reading what is laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		View badge = row.findViewById(R.id.adpater_out);
		String text = text(row, R.id.adpater_level);
		// The cells go in grid order with time before moves, so an unscored row reads "1" followed
		// by NO_SCORES.
		for (int id : new int[] { R.id.txt_3x3_time, R.id.txt_3x3_moves, R.id.txt_4x4_time,
				R.id.txt_4x4_moves, R.id.txt_5x5_time, R.id.txt_5x5_moves }) {
			text += "|" + text(row, id);
		}
		// A hidden badge adds nothing, and such a row ends after the 5x5 moves.
		if (badge.getVisibility() == View.VISIBLE) {
			text += image(row, R.id.adpater_out) == R.drawable.thumb_locked ? "|locked" : "|open";
		}
		return text;
	}

	static final String NO_SCORES = "|--:--|-- Steps|--:--|-- Steps|--:--|-- Steps";

	/**
	 * The first pass meets the six-byte broken file, and the deleteAll at its end leaves the
	 * second pass with no database at all, so both cases are covered.
	 */
	@Test
	public void startCopiesTheDatabaseAndLoadsPageOne() throws Exception {
		// Slide Mode meets a copy too small to be a database, which is replaced.
		new File(DATA + "/databases").mkdirs();
		try (FileOutputStream out = new FileOutputStream(DB)) {
			out.write("broken".getBytes());
		}
		for (Class<? extends Activity> type : List.of(ListPushActivity.class, ListDragActivity.class)) {
			Activity screen = start(type);
			assertTrue(new File(DB).length() > 3096);
			assertEquals(type == ListDragActivity.class ? "Drag Mode" : "Slide Mode",
					text(screen.getWindow().getDecorView(), R.id.txt_title));
			assertEquals("1-5 of 100", text(screen.getWindow().getDecorView(), R.id.txt_pageInfo));
			assertEquals(R.drawable.btn_pageup_c, image(screen.getWindow().getDecorView(), R.id.btn_pageUp));
			assertEquals(5, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
			assertEquals("1" + NO_SCORES + "|open", row(screen, 0));
			assertEquals("2" + NO_SCORES + "|locked", row(screen, 1));
			deleteAll(new File(DATA));
		}
	}

	/**
	 * One hundred rows make 20 pages of five rows each; up can be clicked only from page 2 onward,
	 * and down stops on page 20.
	 */
	@Test
	public void pageButtonsMoveThroughTheTwentyPages() {
		for (Class<? extends Activity> type : List.of(ListDragActivity.class, ListPushActivity.class)) {
			Activity screen = start(type);
			View root = screen.getWindow().getDecorView();
			View up = root.findViewById(R.id.btn_pageUp), down = root.findViewById(R.id.btn_pageDown);
			down.performClick();
			// The page has loaded in the background, but the list keeps its rows until told.
			assertEquals("1" + NO_SCORES + "|open", row(screen, 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("6-10 of 100", text(root, R.id.txt_pageInfo));
			assertEquals("6" + NO_SCORES + "|open", row(screen, 0));
			assertTrue(up.isClickable());
			assertEquals(R.drawable.btn_pageup, image(root, R.id.btn_pageUp));
			click(up);
			assertEquals("1-5 of 100", text(root, R.id.txt_pageInfo));
			assertFalse(up.isClickable());
			// The screen starts on page 1, so 19 clicks reach page 20, which shows rows 96-100;
			// row 100 is locked while row 6 is open.
			for (int page = 1; page < 20; page++) {
				click(down);
			}
			assertEquals("96-100 of 100", text(root, R.id.txt_pageInfo));
			assertEquals("100" + NO_SCORES + "|locked", row(screen, 4));
			assertFalse(down.isClickable());
			assertEquals(R.drawable.btn_pagedown_c, image(root, R.id.btn_pageDown));
		}
	}

	@Test
	public void homeButtonClosesTheScreen() {
		for (Class<? extends Activity> type : List.of(ListDragActivity.class, ListPushActivity.class)) {
			Activity screen = start(type);
			screen.findViewById(R.id.btn_home).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	/**
	 * Position 1 is row 2, which is locked, so nothing starts; position 0 is row 1, opened with
	 * selectid 1, nextid 2 and request code 1.
	 */
	@Test
	public void tappingARowOpensItsPuzzleUnlessLocked() {
		for (Class<? extends Activity> type : List.of(ListDragActivity.class, ListPushActivity.class)) {
			Activity screen = start(type);
			ListView list = (ListView) screen.findViewById(R.id.list);
			list.performItemClick(null, 1, 1);
			assertNull(shadowOf(screen).getNextStartedActivityForResult());
			list.performItemClick(null, 0, 0);
			ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(type == ListDragActivity.class ? PTDragActivity.class.getName()
					: PTPushActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(1, started.intent.getIntExtra("selectid", 0));
			assertEquals(2, started.intent.getIntExtra("nextid", 0));
			assertEquals(1, started.requestCode);
		}
	}

	/**
	 * AdView.loadAd posts its callback to the main looper, so pausing the looper lets the ad row
	 * be seen hidden before idle and visible after it.
	 */
	@Test
	public void adRowShowsOnceTheBannerArrives() {
		ActivityController<ListDragActivity> controller = Robolectric.buildActivity(ListDragActivity.class);
		shadowOf(Looper.getMainLooper()).pause();
		View adLayout = controller.create().get().findViewById(R.id.adLayout);
		assertEquals(View.GONE, adLayout.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, adLayout.getVisibility());
	}

	@Test
	public void reWriteDBFileKeepsTheRowsInOrder() throws Exception {
		for (Class<? extends Activity> type : List.of(ListDragActivity.class, ListPushActivity.class)) {
			Activity screen = start(type);
			type.getMethod("reWriteDBFile").invoke(screen);
			// The page on screen keeps its five rows.
			assertEquals(5, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
			// The 100 rows keep ids 1 to 100 in order, and only ids with id % 5 == 1 (1, 6, ...,
			// 96) hold locked 2; all the others hold 0.
			assertTrue(new File(DATA + "/databases/prepare.db").exists());
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery("select id, name, locked from images order by id", null);
			assertEquals(100, cursor.getCount());
			for (int id = 1; cursor.moveToNext(); id++) {
				assertEquals(id, cursor.getInt(0));
				assertEquals(id % 5 == 1 ? 2 : 0, cursor.getInt(2));
			}
			cursor.moveToFirst();
			assertEquals("441584", cursor.getString(1));
			cursor.moveToLast();
			assertEquals("533698", cursor.getString(1));
			cursor.close();
			db.close();
			deleteAll(new File(DATA));
		}
	}

	/**
	 * The file has one put line per row, 100 in all, the first and last matching the names of rows
	 * 1 and 100.
	 */
	@Test
	public void writeMapsTxtWritesTheInitDatasLines() throws Exception {
		for (Class<? extends Activity> type : List.of(ListDragActivity.class, ListPushActivity.class)) {
			Activity screen = start(type);
			type.getMethod("writeMapsTxt").invoke(screen);
			List<String> lines = Files.readAllLines(new File(DATA + "/txt.txt").toPath());
			assertEquals(100, lines.size());
			assertEquals("put(\"441584\",R.drawable.i441584);", lines.get(0));
			assertEquals("put(\"533698\",R.drawable.i533698);", lines.get(99));
		}
	}
}
