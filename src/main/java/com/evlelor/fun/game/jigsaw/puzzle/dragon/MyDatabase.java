package com.evlelor.fun.game.jigsaw.puzzle.dragon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The game database that prepareData copies from the assets. Columns, in the order the screens
 * read them by position: id, name, thumb, detail, locked, d3time, d3moves, d4time, d4moves,
 * d5time, d5moves, s3time, s3moves, s4time, s4moves, s5time, s5moves.
 */
public class MyDatabase {
	static final String TABLE = "images";
	SQLiteDatabase db;

	public MyDatabase(Context context) {
		db = SQLiteDatabase.openDatabase("/data/data/" + context.getPackageName()
				+ "/databases/pzs.db", null, SQLiteDatabase.OPEN_READWRITE);
	}

	public Cursor getImages(int offset, int count) {
		return db.rawQuery("select * from " + TABLE + " order by id limit ? offset ?",
				new String[] { "" + count, "" + offset });
	}

	public Cursor getAllImages() {
		return db.rawQuery("select * from " + TABLE + " order by id", null);
	}

	public Cursor getImage(int id) {
		return db.rawQuery("select * from " + TABLE + " where id = ?", new String[] { "" + id });
	}

	public void deleteAllImages() {
		db.delete(TABLE, null, null);
	}

	/** Inserts the rows in list order without their ids, so ids count on from the highest left. */
	public void insertAllImages(List<Image> images) {
		db.beginTransaction();
		try {
			for (Image image : images) {
				ContentValues values = new ContentValues();
				values.put("name", image.name);
				values.put("thumb", image.thumb);
				values.put("detail", image.detail);
				values.put("locked", image.locked);
				values.put("d3time", image.d3time);
				values.put("d3moves", image.d3moves);
				values.put("d4time", image.d4time);
				values.put("d4moves", image.d4moves);
				values.put("d5time", image.d5time);
				values.put("d5moves", image.d5moves);
				values.put("s3time", image.s3time);
				values.put("s3moves", image.s3moves);
				values.put("s4time", image.s4time);
				values.put("s4moves", image.s4moves);
				values.put("s5time", image.s5time);
				values.put("s5moves", image.s5moves);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores a solve of the n x n grid for row id under the columns mode+n+"time" and
	 * mode+n+"moves" (mode "s" or "d"), each kept at the lower of the stored and the new value
	 * where a stored 0 means none yet; marks the row solved and opens row nextId if it is locked.
	 */
	public void saveSolved(int id, String mode, int n, int time, int moves, int nextId) {
		String timeColumn = mode + n + "time", movesColumn = mode + n + "moves";
		Cursor cursor = db.rawQuery("select " + timeColumn + ", " + movesColumn + " from "
				+ TABLE + " where id = ?", new String[] { "" + id });
		ContentValues values = new ContentValues();
		values.put("locked", 1);
		if (cursor.moveToFirst()) {
			values.put(timeColumn, lower(cursor.getInt(0), time));
			values.put(movesColumn, lower(cursor.getInt(1), moves));
		}
		cursor.close();
		db.update(TABLE, values, "id = ?", new String[] { "" + id });
		if (nextId != -1) {
			ContentValues open = new ContentValues();
			open.put("locked", 2);
			db.update(TABLE, open, "id = ? and locked = 0", new String[] { "" + nextId });
		}
	}

	static int lower(int stored, int value) {
		return stored == 0 || value < stored ? value : stored;
	}

	public void close() {
		db.close();
	}
}
