package com.evlelor.fun.game.jigsaw.puzzle.dragon;

/**
 * Drag Mode puzzle: the pieces are shuffled, and dragging a piece onto another cell swaps the
 * two. Scores go to the s* columns.
 */
public class PTDragActivity extends PuzzleActivity {
	@Override
	String mode() {
		return "s";
	}

	@Override
	void shuffle() {
		while (solved()) {
			for (int i = order.length - 1; i > 0; i--) {
				swap(i, random.nextInt(i + 1));
			}
		}
	}

	@Override
	boolean move(int from, int to) {
		if (from == to) {
			return false;
		}
		swap(from, to);
		return true;
	}
}
