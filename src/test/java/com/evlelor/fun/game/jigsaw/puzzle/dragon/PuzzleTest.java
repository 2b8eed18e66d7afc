/*
 * Plays whole puzzles from the list screens under Robolectric. Each test taps a row, builds the
 * puzzle from the intent the list asked for, moves pieces through touch events on the board, and
 * hands the result back to the list. Play time passes by advancing the main looper's clock, and
 * the outcome is read from row texts and the database.
 */
package com.evlelor.fun.game.jigsaw.puzzle.dragon;

import static com.evlelor.fun.game.jigsaw.puzzle.dragon.ListScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
	@Before
	public void freshStart() {
		ListScreensTest.reset();
	}

	/** Taps row position on the list and starts the puzzle screen that it asks for. */
	static <T extends PuzzleActivity> T open(Activity list, int position, Class<T> type) {
		((ListView) list.findViewById(R.id.list)).performItemClick(null, position, position);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// setup() runs onCreate, which reads selectid and nextid from this intent and starts a
		// shuffled 3x3 grid.
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the closed puzzle's result back to the list. */
	static void finish(Activity list, PuzzleActivity puzzle) {
		assertTrue(puzzle.isFinishing());
		// The result code is RESULT_PZ_SUCCESS after a solve and RESULT_CANCELED after back; idle
		// then runs whatever the list posts in response, before any row is read.
		shadowOf(list).receiveResult(puzzle.getIntent(), shadowOf(puzzle).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses on cell from and lets go on cell to, as a finger on the board does. */
	static void drag(PuzzleActivity puzzle, int from, int to) {
		// The board is square, so one cell width serves both axes, and each point is a cell
		// centre; for example, with n=3 and width 300, cell 5 lies at (250, 150).
		float cell = puzzle.board.getWidth() / (float) puzzle.n;
		float[] x = { (from % puzzle.n + 0.5f) * cell, (to % puzzle.n + 0.5f) * cell };
		float[] y = { (from / puzzle.n + 0.5f) * cell, (to / puzzle.n + 0.5f) * cell };
		// DOWN picks the from cell, MOVE only updates the touch point, and UP on the to cell calls
		// move, so drag(cell, cell) acts as a tap.
		puzzle.board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x[0], y[0], 0));
		puzzle.board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x[1], y[1], 0));
		puzzle.board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x[1], y[1], 0));
	}

	/** Drags each piece onto its own cell; returns the moves made. */
	static int solveByDragging(PTDragActivity puzzle) {
		int moves = 0;
		// Cells are fixed in order, so every earlier cell already holds its piece and each drag
		// puts one piece home without undoing another; at most n*n-1 drags are made.
		for (int cell = 0; cell < puzzle.order.length; cell++) {
			int from = 0;
			while (puzzle.order[from] != cell) {
				from++;
			}
			if (from != cell) {
				drag(puzzle, from, cell);
				moves++;
			}
		}
		return moves;
	}

	/**
	 * The puzzle's time comes from SystemClock.elapsedRealtime, which advances with the looper, so
	 * play(65) then a solve shows 01:05.
	 */
	static void play(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void dragSolvesStoreTheLowerScoresPerGrid() {
		ListDragActivity list = ListScreensTest.start(ListDragActivity.class);
		PTDragActivity puzzle = open(list, 0, PTDragActivity.class);
		play(65);
		int moves3 = solveByDragging(puzzle);
		finish(list, puzzle);
		assertEquals("1|01:05|" + moves3 + " Steps|--:--|-- Steps|--:--|-- Steps", row(list, 0));
		assertEquals(2, puzzle.getIntent().getIntExtra("nextid", 0));
		assertTrue(row(list, 1).endsWith("|open"));

		puzzle = open(list, 0, PTDragActivity.class);
		puzzle.findViewById(R.id.btn_4x4).performClick();
		play(130);
		int moves4 = solveByDragging(puzzle);
		finish(list, puzzle);
		assertEquals("1|01:05|" + moves3 + " Steps|02:10|" + moves4 + " Steps|--:--|-- Steps", row(list, 0));

		// A faster 3x3 solve with more moves: the time is lowered, the moves kept.
		puzzle = open(list, 0, PTDragActivity.class);
		// Each pair of drags swaps cells 0 and 1 and back, adding 2 moves with no net change, so
		// the total exceeds moves3 and lower keeps moves3 while 3 seconds replaces 65.
		for (int i = 0; i < moves3; i++) {
			drag(puzzle, 0, 1);
			drag(puzzle, 0, 1);
		}
		play(3);
		solveByDragging(puzzle);
		finish(list, puzzle);
		assertTrue(row(list, 0).startsWith("1|00:03|" + moves3 + " Steps|02:10|"));
	}

	/** Breadth-first search for the cells to tap that solve a slide puzzle. */
	static LinkedList<Integer> taps(int[] order, int n) {
		// Each board becomes a string with piece p as 'a'+p so that states can be hashed; the gap
		// is the letter of piece n*n-1, the piece PTPushActivity hides.
		char[] start = new char[order.length], goal = new char[order.length];
		for (int i = 0; i < order.length; i++) {
			start[i] = (char) ('a' + order[i]);
			goal[i] = (char) ('a' + i);
		}
		char gapPiece = (char) ('a' + order.length - 1);
		Map<String, String> previous = new HashMap<>();
		ArrayDeque<String> queue = new ArrayDeque<>();
		queue.add(new String(start));
		previous.put(new String(start), "");
		// previous maps each seen state to the state it came from, with the start mapped to an
		// empty string; the goal is reachable because the shuffle only makes legal slides from the
		// solved order.
		while (!previous.containsKey(new String(goal))) {
			String state = queue.poll();
			int gap = state.indexOf(gapPiece);
			// Up and down fall outside 0..length-1 at the top and bottom edges, while left and
			// right become -1 at a row's ends so the gap never wraps to the next row.
			for (int cell : new int[] { gap - n, gap + n, gap % n > 0 ? gap - 1 : -1, gap % n < n - 1 ? gap + 1 : -1 }) {
				if (cell >= 0 && cell < order.length) {
					char[] next = state.toCharArray();
					next[gap] = next[cell];
					next[cell] = gapPiece;
					if (previous.putIfAbsent(new String(next), state) == null) {
						queue.add(new String(next));
					}
				}
			}
		}
		LinkedList<Integer> taps = new LinkedList<>();
		// In each state the gap sits on the cell tapped to reach it, so walking back from the goal
		// yields the taps, and addFirst restores start-to-goal order; breadth-first search gives
		// the fewest taps.
		for (String state = new String(goal); !previous.get(state).isEmpty(); state = previous.get(state)) {
			taps.addFirst(state.indexOf(gapPiece));
		}
		return taps;
	}

	@Test
	public void slideSolveStoresTheScoreAndOpensTheNextRow() {
		ListPushActivity list = ListScreensTest.start(ListPushActivity.class);
		PTPushActivity puzzle = open(list, 0, PTPushActivity.class);
		LinkedList<Integer> taps = taps(puzzle.order, 3);
		play(42);
		for (int cell : taps) {
			// move uses only the to cell and slides it in when it is beside the gap; each tap
			// counts as one move, so the moves cell equals taps.size().
			drag(puzzle, cell, cell);
		}
		finish(list, puzzle);
		assertEquals("1|00:42|" + taps.size() + " Steps|--:--|-- Steps|--:--|-- Steps", row(list, 0));
		assertTrue(row(list, 1).endsWith("|open"));
	}

	@Test
	public void leavingUnsolvedStoresNothing() {
		ListDragActivity list = ListScreensTest.start(ListDragActivity.class);
		PTDragActivity puzzle = open(list, 0, PTDragActivity.class);
		drag(puzzle, 0, 1);
		// Back finishes the puzzle without setResult, so the result code stays RESULT_CANCELED.
		puzzle.onBackPressed();
		finish(list, puzzle);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(puzzle).getResultCode());
		assertTrue(row(list, 0).endsWith("|open"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ListScreensTest.DB, null, SQLiteDatabase.OPEN_READONLY);
		// Rows 1 and 2 stay as copied: row 1 is open with locked 2 and zeros that mean no 3x3
		// score, and row 2 is still locked with 0.
		Cursor cursor = db.rawQuery("select locked, s3time, s3moves from images where id < 3", null);
		cursor.moveToFirst();
		assertEquals("2 0 0", cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getInt(2));
		cursor.moveToNext();
		assertEquals(0, cursor.getInt(0));
		cursor.close();
		db.close();
	}
}
