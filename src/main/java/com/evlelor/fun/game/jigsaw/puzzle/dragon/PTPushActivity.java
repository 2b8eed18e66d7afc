package com.evlelor.fun.game.jigsaw.puzzle.dragon;

/**
 * Slide Mode puzzle: the last piece is taken out, the rest are mixed by random legal slides from
 * the solved order (so it can always be solved), and tapping a piece beside the gap slides it in.
 * Scores go to the d* columns.
 */
public class PTPushActivity extends PuzzleActivity {
	@Override
	String mode() {
		return "d";
	}

	@Override
	boolean shown(int piece) {
		return piece != n * n - 1;
	}

	int gap() {
		int i = 0;
		while (order[i] != n * n - 1) {
			i++;
		}
		return i;
	}

	boolean beside(int a, int b) {
		return Math.abs(a / n - b / n) + Math.abs(a % n - b % n) == 1;
	}

	@Override
	void shuffle() {
		while (solved()) {
			for (int k = 0; k < 50 * order.length; k++) {
				int cell = random.nextInt(order.length);
				if (beside(gap(), cell)) {
					swap(gap(), cell);
				}
			}
		}
	}

	@Override
	boolean move(int from, int to) {
		int gap = gap();
		if (!beside(gap, to)) {
			return false;
		}
		swap(gap, to);
		return true;
	}
}
