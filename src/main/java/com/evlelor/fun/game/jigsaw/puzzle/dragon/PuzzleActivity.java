package com.evlelor.fun.game.jigsaw.puzzle.dragon;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * The puzzle screen that both modes share. It loads the row "selectid" and its picture (the
 * detail path's file stem s names the drawable i<s>), lets the player pick a 3x3, 4x4 or 5x5 grid
 * (3x3 at the start; picking again starts over) and shows the moves and time so far. When every
 * piece is in place it stores the time and moves under the mode's columns, opens the row
 * "nextid" and returns RESULT_PZ_SUCCESS to the list. Subclasses shuffle and move the pieces.
 */
public abstract class PuzzleActivity extends Activity {
	int selectId, nextId;
	Bitmap picture;
	/** Grid size: the board has n x n cells. */
	int n;
	/** order[cell] is the piece shown in that cell; piece p belongs in cell p. */
	int[] order;
	int moves;
	long startTime;
	TextView txtInfo;
	Board board;
	Random random = new Random();
	Handler handler = new Handler();

	/** "s" for Drag Mode, "d" for Slide Mode: the columns that the mode's list shows. */
	abstract String mode();

	/** Mixes the pieces of a solved order into an unsolved one. */
	abstract void shuffle();

	/** The player pressed on cell from and let go on cell to; returns whether a piece moved. */
	abstract boolean move(int from, int to);

	boolean shown(int piece) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.puzzle_activity);
		selectId = getIntent().getIntExtra("selectid", -1);
		nextId = getIntent().getIntExtra("nextid", -1);
		MyDatabase db = new MyDatabase(this);
		Cursor cursor = db.getImage(selectId);
		String detail = cursor.moveToFirst() ? cursor.getString(3) : "";
		cursor.close();
		db.close();
		detail = detail.substring(detail.lastIndexOf("/") + 1);
		if (detail.indexOf(".") != -1) {
			detail = detail.substring(0, detail.indexOf("."));
		}
		picture = BitmapFactory.decodeResource(getResources(), getResources()
				.getIdentifier("i" + detail, "drawable", getPackageName()));

		txtInfo = (TextView) findViewById(R.id.txt_info);
		board = new Board();
		((FrameLayout) findViewById(R.id.board)).addView(board);
		View.OnClickListener sizeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(Integer.parseInt((String) v.getTag()));
			}
		};
		findViewById(R.id.btn_3x3).setOnClickListener(sizeListener);
		findViewById(R.id.btn_4x4).setOnClickListener(sizeListener);
		findViewById(R.id.btn_5x5).setOnClickListener(sizeListener);
		start(3);
		handler.post(tick);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	void start(int size) {
		n = size;
		order = new int[n * n];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		shuffle();
		moves = 0;
		startTime = SystemClock.elapsedRealtime();
		showInfo();
		board.invalidate();
	}

	int seconds() {
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	void showInfo() {
		int time = seconds();
		txtInfo.setText(n + "x" + n + "   Moves: " + moves + "   Time: "
				+ String.format("%02d:%02d", time / 60, time % 60));
	}

	Runnable tick = new Runnable() {
		@Override
		public void run() {
			showInfo();
			handler.postDelayed(this, 1000);
		}
	};

	void swap(int a, int b) {
		int piece = order[a];
		order[a] = order[b];
		order[b] = piece;
	}

	boolean solved() {
		for (int i = 0; i < order.length; i++) {
			if (order[i] != i) {
				return false;
			}
		}
		return true;
	}

	void onMoved() {
		moves++;
		showInfo();
		if (solved()) {
			MyDatabase db = new MyDatabase(this);
			db.saveSolved(selectId, mode(), n, seconds(), moves, nextId);
			db.close();
			setResult(ListDragActivity.RESULT_PZ_SUCCESS);
			finish();
		}
	}

	/** Draws the pieces in their cells; a press picks a cell, and letting go moves a piece. */
	class Board extends View {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int pressed = -1;
		float touchX, touchY;

		Board() {
			super(PuzzleActivity.this);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int size = Math.min(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
			setMeasuredDimension(size, size);
		}

		int cell(float x, float y) {
			int column = (int) (x * n / getWidth()), row = (int) (y * n / getHeight());
			return column < 0 || row < 0 || column >= n || row >= n ? -1 : row * n + column;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth() / (float) n, h = getHeight() / (float) n;
			for (int i = 0; i < order.length; i++) {
				if (shown(order[i]) && i != pressed) {
					drawPiece(canvas, order[i], i % n * w, i / n * h, w, h);
				}
			}
			if (pressed != -1 && shown(order[pressed])) {
				drawPiece(canvas, order[pressed], touchX - w / 2, touchY - h / 2, w, h);
			}
		}

		void drawPiece(Canvas canvas, int piece, float left, float top, float w, float h) {
			int pw = picture.getWidth() / n, ph = picture.getHeight() / n;
			RectF rect = new RectF(left, top, left + w, top + h);
			canvas.drawBitmap(picture, new Rect(piece % n * pw, piece / n * ph, piece % n * pw
					+ pw, piece / n * ph + ph), rect, null);
			// The piece's number keeps pieces of a one-colour picture apart; outlined to stay
			// readable on any colour.
			paint.setTextSize(h / 3);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.BLACK);
			canvas.drawRect(rect, paint);
			canvas.drawText("" + (piece + 1), rect.centerX(), rect.centerY() + h / 8, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawText("" + (piece + 1), rect.centerX(), rect.centerY() + h / 8, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			touchX = event.getX();
			touchY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = cell(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				int to = cell(touchX, touchY);
				if (pressed != -1 && to != -1 && move(pressed, to)) {
					onMoved();
				}
				pressed = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				pressed = -1;
				break;
			default:
				break;
			}
			invalidate();
			return true;
		}
	}
}
