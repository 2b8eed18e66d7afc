/*
 * Shows a paged list of puzzle images stored in a SQLite database, five rows per page, after
 * copying the database out of the app's assets when needed. PrepareTask and GetImagesTask do the
 * database work off the UI thread through prepareData and getImages, which fill loadedImages and
 * loadedDrawableNames. Their onPostExecute then swaps those into images and drawableNames, calls
 * renewView for the page buttons and label, and notifies MyAdapter. MyAdapter draws each row
 * according to its locked value and finds the thumbnail through drawableIds, keyed by the file
 * stem of the row's detail path. Tapping a row whose locked value is not 0 starts PTPushActivity
 * for a result, and a success result reloads the current page.
 */
package com.evlelor.fun.game.jigsaw.puzzle.dragon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class ListPushActivity extends Activity {
	
	
	/**
	 * The page currently bound to the adapter. It is only ever replaced as a whole on the UI
	 * thread, never filled in place, so getView and onItemClick see a complete page.
	 */
	ArrayList<Image> images = new ArrayList<Image>();
	MyAdapter adapter;
	/**
	 * Replaced by a new MyDatabase each time getImages, reWriteDBFile or writeMapsTxt runs, and
	 * closed again at the end of that method.
	 */
	MyDatabase mDB;
	ListView listView;
	ImageView btnHome;
	ImageView btnPageUp;
	ImageView btnPageDown;
	TextView txtPageInfo;
	TextView txtTitle;
	/**
	 * Recorded when the list comes to rest, and handed to scrollTo after a puzzle reports success.
	 */
	int scrollX;
	int scrollY;
	/**
	 * True only while the list is flinging; a touch scroll or idle resets it.
	 */
	boolean scrollBusy = false;
	/**
	 * Zero-based page number; page n starts at row offset n * numPerPage.
	 */
	int pageIndex = 0;
	int numPerPage = 5;
	/**
	 * Fixed at 100 here rather than read from the database, so pageCount is 100 / 5 = 20 and the
	 * pages run from 0 to 19.
	 */
	int totalCount = 100;
	/**
	 * The request code and the expected result code are both 1, and onActivityResult checks both
	 * before reloading.
	 */
	public static int REQUEST_PZ_SUCCESS = 1;
	public static int RESULT_PZ_SUCCESS = 1;
	/**
	 * Parallel to images: entry i holds the file stem of row i's detail, or null when that row had
	 * no detail.
	 */
	String [] drawableNames;
	/**
	 * Maps a file stem to a drawable resource id; initDatas fills it once.
	 */
	HashMap<String, Integer> drawableIds;
	// The page getImages last read; the load tasks move it into images and drawableNames on the UI
	// thread, together with the adapter's notification.
	ArrayList<Image> loadedImages = new ArrayList<Image>();
	String [] loadedDrawableNames;

	private AdView adView;
	LinearLayout adLayout;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects requestWindowFeature once the
		// content has been set.
		fullScreen();
		setContentView(R.layout.list_activity);
		
		// drawableIds must exist before any row is drawn, because getView looks up thumbnails in
		// it.
		initDatas();
		init();

		// Loads the first page; until its onPostExecute runs, images is empty and the list shows
		// no rows.
		new PrepareTask().execute();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 设置无标题模式： 
	void fullScreen()
	{ 
		noTitle();
		noStatus();
	}

	void noStatus()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	void noTitle()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void init()
	{
		btnHome = (ImageView)findViewById(R.id.btn_home);
		btnHome.setOnClickListener(onClickListener);
		btnPageUp = (ImageView)findViewById(R.id.btn_pageUp);
		btnPageUp.setOnClickListener(onClickListener);
		btnPageDown = (ImageView)findViewById(R.id.btn_pageDown);
		btnPageDown.setOnClickListener(onClickListener);
		txtPageInfo = (TextView)findViewById(R.id.txt_pageInfo);
		
		txtTitle = (TextView)findViewById(R.id.txt_title);
		txtTitle.setText("Slide Mode");
		listView = (ListView)findViewById(R.id.list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);
		
		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdListener(adListener);


		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.addView(adView);
		// Stays hidden until adListener's onAdLoaded makes it visible.
		adLayout.setVisibility(View.GONE);
		
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}
	
	public void renewView()
	{
		// Integer division; with 100 items and 5 per page this gives 20, so the up button is
		// disabled on page 0 and the down button on page 19.
		int pageCount= totalCount / numPerPage;
		if(pageIndex  <=  0)
		{
			// Besides the grey image, setClickable(false) stops the button from handling taps.
			btnPageUp.setClickable(false); 
			btnPageUp.setImageResource(R.drawable.btn_pageup_c);
		}else
		{
			btnPageUp.setClickable(true); 
			btnPageUp.setImageResource(R.drawable.btn_pageup);
		}
		if(pageIndex  >= pageCount - 1)
		{
			btnPageDown.setClickable(false);
			btnPageDown.setImageResource(R.drawable.btn_pagedown_c);
		}else
		{
			btnPageDown.setClickable(true);
			btnPageDown.setImageResource(R.drawable.btn_pagedown);
		}
		// One-based for display: page 0 shows "1-5".
		int from = pageIndex * numPerPage + 1;
		// With 100 items and page 2 the label reads "11-15 of 100"; it never clamps to totalCount.
		int end = pageIndex * numPerPage + numPerPage;
		txtPageInfo.setText(from + "-" + end + " of " + totalCount);
	}

	/**
	 * Both page buttons disable each other before a load starts, so a second tap cannot queue
	 * another load; renewView re-enables them once a non-empty page arrives.
	 */
	OnClickListener onClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_home:
				finish();
				break;
			case R.id.btn_pageUp:
				// Keeps pageIndex from going below 0.
				if(pageIndex >= 1)
				{
					pageIndex--;
					btnPageDown.setClickable(false);
					btnPageUp.setClickable(false);
					new GetImagesTask().execute();
				}
				break;
			case R.id.btn_pageDown:
				int pageCount = totalCount / numPerPage;
				if(pageIndex <= pageCount)
				{
					// pageIndex is moved before the task starts, because GetImagesTask reads the
					// field when it runs.
					pageIndex++;
					btnPageDown.setClickable(false);
					btnPageUp.setClickable(false);
					new GetImagesTask().execute();
				}
				break;
			}
		}
	};
	
	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every state change also calls notifyDataSetChanged, so the visible rows are redrawn
			// after each scroll phase.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				scrollBusy = false;
				// A ListView's own scroll offsets, not its item position; onActivityResult
				// restores them with scrollTo.
				scrollX= view.getScrollX();
				scrollY = view.getScrollY();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollBusy = false;
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				scrollBusy = true;
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	OnItemClickListener onItemClickListener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Image imageUnit = images.get(position);
			// Rows with locked 0 ignore taps; locked 1 and any other value open the puzzle.
			if (imageUnit.locked !=0)
			{
				Intent intent = new Intent(ListPushActivity.this, PTPushActivity.class);
				intent.putExtra("selectid", imageUnit.id);
				// nextid is the id of the following row on this page. The last row of a page
				// passes -1 even when later pages exist.
				if(position < images.size() - 1)
					intent.putExtra("nextid", images.get(position +1).id);
				else
					intent.putExtra("nextid", -1);
				startActivityForResult(intent, REQUEST_PZ_SUCCESS);
			}
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes are 1. On success, PrepareTask reloads the current page from the database;
		// scrollTo runs at once, before that task finishes.
		if (requestCode == REQUEST_PZ_SUCCESS && resultCode == RESULT_PZ_SUCCESS)
		{
			
			new PrepareTask().execute();
			listView.scrollTo(this.scrollX, this.scrollY);
		}
	}
	
	/**
	 * Loads the page at the current pageIndex, with a modal progress dialog shown from
	 * onPreExecute until onPostExecute.
	 */
	class GetImagesTask extends AsyncTask<String, Integer, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread and reads the page into loadedImages and loadedDrawableNames,
			// which onPostExecute hands to the adapter.
			getImages(pageIndex, numPerPage);
			// True only when the page has at least one row.
			return loadedImages.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// An empty page leaves the list showing the rows it had.
			if(result)
			{
				// Done here on the UI thread rather than in doInBackground, so the adapter never
				// reads a list that is still being filled.
				images = loadedImages;
				drawableNames = loadedDrawableNames;
				renewView();
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ListPushActivity.this, "Loading", "Loading data,Please wait.");
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Same flow as GetImagesTask, but prepareData first makes sure the database file has been
	 * copied from the assets.
	 */
	class PrepareTask extends AsyncTask<String, Integer, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... params) {
			prepareData();
			return loadedImages.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if(result)
			{
				images = loadedImages;
				drawableNames = loadedDrawableNames;
				renewView();
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ListPushActivity.this, "Loading", "Loading,wait please.");
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Derives the drawableNames entry for a single row from its detail path in the same way
	 * getImages does, then refreshes the list.
	 */
	class UpdateViewHolderTask extends AsyncTask<ViewHolder, Integer, Boolean>
	{

		@Override
		protected Boolean doInBackground(ViewHolder... params) {
			// Uses only the first holder. vh.pos indexes drawableNames, so it must fall within the
			// page that is loaded when the task runs.
			ViewHolder vh = params[0];
			Image image = vh.imageUnit;
			if(image != null)
			{
				String detail = image.detail;
				if(detail != null)
				{
					// Keeps the file stem: "a/b/123.jpg" becomes "123", the key used in
					// drawableIds.
					int index = detail.lastIndexOf("/");
					if(index != -1)
					{
						detail = detail.substring(index + 1);
					}
					index = detail.indexOf(".");
					if(index != -1)
						detail = detail.substring(0, index);
					drawableNames[vh.pos] = detail;
				}
				
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Row count follows images.size(), and each item id is simply the row's position.
	 */
	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null, and getView then leaves the row's views
			// untouched.
			return position >=0 && position< images.size() ? images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated only when there is no recycled view; the holder stored in the tag
			// avoids repeated findViewById calls on reuse.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(ListPushActivity.this).inflate(R.layout.list_adapter, null);
				viewHolder = new ViewHolder();
				viewHolder.adapter_image = (ImageView)convertView.findViewById(R.id.adapter_image);
				viewHolder.adapter_out = (ImageView)convertView.findViewById(R.id.adpater_out);
				viewHolder.txt_level = (TextView)convertView.findViewById(R.id.adpater_level);
				
				viewHolder.txt_3x3_time = (TextView)convertView.findViewById(R.id.txt_3x3_time);
				viewHolder.txt_4x4_time = (TextView)convertView.findViewById(R.id.txt_4x4_time);
				viewHolder.txt_5x5_time = (TextView)convertView.findViewById(R.id.txt_5x5_time);
				
				viewHolder.txt_3x3_moves = (TextView)convertView.findViewById(R.id.txt_3x3_moves);
				viewHolder.txt_4x4_moves = (TextView)convertView.findViewById(R.id.txt_4x4_moves);
				viewHolder.txt_5x5_moves = (TextView)convertView.findViewById(R.id.txt_5x5_moves);
				convertView.setTag(viewHolder);
			}else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			Image imageUnit = (Image) getItem(position);
			if(imageUnit != null)
			{
				// Kept on the holder so UpdateViewHolderTask knows which image and which
				// drawableNames slot the row belongs to.
				viewHolder.imageUnit = imageUnit;
				viewHolder.pos = position;
				// 等级编号
				viewHolder.txt_level.setText(imageUnit.id + "");
				
				// Three states: locked 1 shows the thumbnail with best times and moves; 0 shows
				// the lock overlay over the puz placeholder; any other value shows the can-open
				// overlay over the thumbnail, with blank scores.
				if (imageUnit.locked == 1) {
					// 缩略图
					if(position >= 0 && position < drawableNames.length)
					{
						viewHolder.adapter_out.setVisibility(View.GONE);
						// drawableIds.get returns null for a file stem not in the map, and unboxing
						// that null into setImageResource throws; every detail stem in the
						// database must have an entry in initDatas.
						viewHolder.adapter_image.setImageResource(drawableIds.get(drawableNames[position]));
						
						// 时间
						if(imageUnit.d3time > 0)
						{
							viewHolder.txt_3x3_time.setText(formatTime(imageUnit.d3time));
						}
						else
						{
							viewHolder.txt_3x3_time.setText("--:--");
						}
						if(imageUnit.d4time > 0)
						{
							viewHolder.txt_4x4_time.setText(formatTime(imageUnit.d4time));
						}
						else
						{
							viewHolder.txt_4x4_time.setText("--:--");
						}
						if(imageUnit.d5time > 0)
						{
							viewHolder.txt_5x5_time.setText(formatTime(imageUnit.d5time));
						}
						else
						{
							viewHolder.txt_5x5_time.setText("--:--");
						}
						
						// 步数
						if(imageUnit.d3moves > 0)
						{
							viewHolder.txt_3x3_moves.setText(imageUnit.d3moves + " Steps");
						}
						else
						{
							viewHolder.txt_3x3_moves.setText("-- Steps");
						}
						if(imageUnit.d4moves > 0)
						{
							viewHolder.txt_4x4_moves.setText(imageUnit.d4moves + " Steps");
						}
						else
						{
							viewHolder.txt_4x4_moves.setText("-- Steps");
						}
						if(imageUnit.d5moves > 0)
						{
							viewHolder.txt_5x5_moves.setText(imageUnit.d5moves + " Steps");
						}
						else
						{
							viewHolder.txt_5x5_moves.setText("-- Steps");
						}
					}
				}else
				{
					// 时间
					viewHolder.txt_3x3_time.setText("--:--");
					viewHolder.txt_4x4_time.setText("--:--");
					viewHolder.txt_5x5_time.setText("--:--");
					
					// 步数
					viewHolder.txt_3x3_moves.setText("-- Steps");
					viewHolder.txt_4x4_moves.setText("-- Steps");
					viewHolder.txt_5x5_moves.setText("-- Steps");
					
					if(imageUnit.locked == 0)
					{
						// 锁住的使用锁的图片
						viewHolder.adapter_out.setVisibility(View.VISIBLE);
						viewHolder.adapter_out.setImageResource(R.drawable.thumb_locked);
						viewHolder.adapter_image.setImageResource(R.drawable.puz);
					}
					else
					{
						// 可打开
						viewHolder.adapter_out.setVisibility(View.VISIBLE);
						viewHolder.adapter_out.setImageResource(R.drawable.thumb_canopen);
						// Unlike the locked == 1 branch, this one has no bounds check on
						// drawableNames, so position must stay below its current length.
						viewHolder.adapter_image.setImageResource(drawableIds.get(drawableNames[position]));
					}
				}
			}
			return convertView;
		}
		
	}
	
	class ViewHolder
	{
		ImageView adapter_image;
		ImageView adapter_out;
		
		
		TextView txt_level;
		
		TextView txt_3x3_time;
		TextView txt_4x4_time;
		TextView txt_5x5_time;
		
		TextView txt_3x3_moves;
		TextView txt_4x4_moves;
		TextView txt_5x5_moves;
		
		Image imageUnit;
		int pos;
	}
	
	/**
	 * Copies pzs.db from the assets into the app's databases directory when the file is missing,
	 * or replaces it when its length is at most 3096 bytes. It then reads the current page. The
	 * path is built by hand from the package name.
	 */
	public void prepareData() {
		try {
			InputStream is = this.getAssets().open("pzs.db");
			String dbFilePathStr = "/data/data/" + this.getPackageName()
					+ "/databases/";
			File dbFilePath = new File(dbFilePathStr);
			// mkdirs also creates any missing parent directories; without this, FileOutputStream
			// would fail.
			if (!dbFilePath.exists())
				dbFilePath.mkdirs();
			String dbFileStr = dbFilePathStr + "pzs.db";
			File dbFile = new File(dbFileStr);
			// A file longer than 3096 bytes is left exactly as it is; only the two branches here
			// write to it.
			if (!dbFile.exists()) {
				FileOutputStream fos = new FileOutputStream(dbFile);
				// Copies in 1 KB chunks until read returns -1 at the end of the asset.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fos.close();
			}else if(dbFile.length() <= 3096)
			{
				boolean isDeleted = dbFile.delete();
				// If the delete fails, no copy is made and the old file stays.
				if(isDeleted)
				{
					dbFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(dbFile);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}
					fos.close();
				}
			}
			is.close();
			// Any exception here, including during the copy, is only printed, so loadedImages may
			// be left empty and the dialog is simply dismissed.
			getImages(pageIndex, numPerPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new list and a new array on every call, so the list the adapter currently holds is
	 * never changed from this background thread. The parameters shadow the fields of the same
	 * names.
	 */
	public void getImages(int pageIndex, int numPerPage) {
		loadedImages = new ArrayList<Image>();
		mDB = new MyDatabase(this);
		// Passes an offset and a count, for example 10 and 5 for page 2 with five rows per page.
		Cursor cursor = mDB.getImages(pageIndex * numPerPage, numPerPage);
		int size = cursor.getCount();
		int i = 0;
		// Sized from the cursor's row count, so index i lines up with position i in loadedImages;
		// rows with a null detail leave a null entry.
		loadedDrawableNames = new String[size];
		while (cursor.moveToNext()) {
			Image image = new Image();
			// Columns are read by position (id, name, thumb, detail, locked, then time and moves
			// for 3x3, 4x4 and 5x5), so the query's column order must match.
			int column = 0;
			image.id = cursor.getInt(column++);
			image.name = cursor.getString(column++);
			image.thumb = cursor.getString(column++);
			image.detail = cursor.getString(column++);
			image.locked = cursor.getInt(column++);

			image.d3time = cursor.getInt(column++);
			image.d3moves = cursor.getInt(column++);
			image.d4time = cursor.getInt(column++);
			image.d4moves = cursor.getInt(column++);
			image.d5time = cursor.getInt(column++);
			image.d5moves = cursor.getInt(column++);

			String detail = image.detail;
			if (detail != null) {
				int index = detail.lastIndexOf("/");
				if (index != -1) {
					detail = detail.substring(index + 1);
				}
				// Cuts at the first dot, so "x.y.png" becomes "x".
				index = detail.indexOf(".");
				if (index != -1)
					detail = detail.substring(0, index);
				loadedDrawableNames[i] = detail;
			}
			loadedImages.add(image);
			i++;
		}
		cursor.close();
		mDB.close();
	}
	
	/**
	 * Copies prepare.db from the assets when it is missing or at most 4096 bytes long, then reads
	 * every row through MyDatabase and writes them back with deleteAllImages and insertAllImages.
	 * Exceptions are only printed.
	 */
	public void reWriteDBFile()
	{
		try {
			InputStream is = this.getAssets().open("prepare.db");
			String dbFilePathStr = "/data/data/" + this.getPackageName()
					+ "/databases/";
			File dbFilePath = new File(dbFilePathStr);
			if (!dbFilePath.exists())
				dbFilePath.mkdirs();
			String dbFileStr = dbFilePathStr + "prepare.db";
			File dbFile = new File(dbFileStr);
			if (!dbFile.exists() || dbFile.length() <= 4096) {
				// Unlike prepareData, this does not delete first; FileOutputStream truncates an
				// existing file before the copy.
				dbFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fos.close();
			}
			is.close();
			
			mDB = new MyDatabase(this);
			Cursor cursor = mDB.getAllImages();
			// A list of its own, so the page that the adapter shows stays as it is.
			ArrayList<Image> images = new ArrayList<Image>();
			while (cursor.moveToNext()) {
				Image image = new Image();
				// Starts at column 1, skipping the id; column reaches 5 before the d fields, so
				// they come from columns 5 to 10, while the s fields are read from fixed columns
				// 11 to 16.
				int column = 1;
				image.name = cursor.getString(column++);
				image.thumb = cursor.getString(column++);
				image.detail = cursor.getString(column++);
				image.locked = cursor.getInt(column++);
				
				image.s3time = cursor.getInt(11);
				image.s3moves = cursor.getInt(12);
				image.s4time = cursor.getInt(13);
				image.s4moves = cursor.getInt(14);
				image.s5time = cursor.getInt(15);
				image.s5moves = cursor.getInt(16);
				
				image.d3time = cursor.getInt(column++);
				image.d3moves = cursor.getInt(column++);
				image.d4time = cursor.getInt(column++);
				image.d4moves = cursor.getInt(column++);
				image.d5time = cursor.getInt(column++);
				image.d5moves = cursor.getInt(column++);
				images.add(image);
				
			}
			cursor.close();
			// Replaces every stored row with the images list, which now holds just the rows read.
			mDB.deleteAllImages();
			mDB.insertAllImages(images);
			mDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the detail path in column 3 of every row and writes one line per row to txt.txt in the
	 * app's data directory. Any exception while writing is ignored.
	 */
	public void writeMapsTxt()
	{
		mDB = new MyDatabase(this);
		Cursor cursor = mDB.getAllImages();
		String s = "";
		while(cursor.moveToNext())
		{
			String detail = cursor.getString(3);
			int index = detail.lastIndexOf("/");
			if (index != -1) {
				detail = detail.substring(index + 1);
			}
			// Cuts at "." as getImages does, and builds the source lines for the put calls in
			// initDatas, one per database row.
			index = detail.indexOf(".");
			if (index != -1)
				detail = detail.substring(0, index);
			// A stem "123" yields the line put("123",R.drawable.i123);, the same form as the
			// entries in initDatas.
			s += "put(\"" + detail + "\",R.drawable.i" + detail + ");\n";
		}
		cursor.close();
		mDB.close();
		File file = new File("/data/data/"+this.getPackageName()+"/txt.txt");
		try
		{
			file.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// writeBytes keeps only the low eight bits of each char, which is enough for these
			// ASCII lines.
			raf.writeBytes(s);
			raf.close();
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Shows the ad container once an ad has loaded and hides it when loading fails, so an empty
	 * banner takes no space.
	 */
	AdListener adListener = new AdListener()
	{

		@Override
		public void onAdLoaded() {
			adLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			adLayout.setVisibility(View.GONE);
		}
		
		
	};
	
	public String formatTime(int time)
	{
		// Seconds to "mm:ss": 125 gives "02:05"; 6000 seconds or more gives three-digit minutes
		// such as "100:00".
		int minute = time / 60;
		String minuteStr;
		if(minute < 10)
		{
			minuteStr ="0"+ Integer.toString(minute);
		}else
		{
			minuteStr =Integer.toString(minute);
		}
		
		// Ranges from 0 to 59 for non-negative input; getView only calls formatTime with values
		// above 0.
		int second =time % 60;
		String secondStr;
		if(second < 10)
		{
			secondStr ="0"+ Integer.toString(second);
		}else
		{
			secondStr =Integer.toString(second);
		}
		
		return minuteStr +":" + secondStr;
	}
	
	public void initDatas()
	{
		// An anonymous HashMap subclass whose instance initializer runs the put calls, building
		// the map once in each onCreate. The keys are file stems in the same form getImages
		// produces, and there are 100 of them, equal to totalCount.
		drawableIds = new HashMap<String, Integer>()
		{
			{
				put("441584",R.drawable.i441584);
				put("451186",R.drawable.i451186);
				put("428848",R.drawable.i428848);
				put("441578",R.drawable.i441578);
				put("430958",R.drawable.i430958);
				put("441570",R.drawable.i441570);
				put("510824",R.drawable.i510824);
				put("463768",R.drawable.i463768);
				put("441585",R.drawable.i441585);
				put("451191",R.drawable.i451191);
				put("404158",R.drawable.i404158);
				put("447357",R.drawable.i447357);
				put("441972",R.drawable.i441972);
				put("394401",R.drawable.i394401);
				put("441580",R.drawable.i441580);
				put("451178",R.drawable.i451178);
				put("441572",R.drawable.i441572);
				put("431472",R.drawable.i431472);
				put("480326",R.drawable.i480326);
				put("418276",R.drawable.i418276);
				put("489933",R.drawable.i489933);
				put("441583",R.drawable.i441583);
				put("447623",R.drawable.i447623);
				put("526703",R.drawable.i526703);
				put("447361",R.drawable.i447361);
				put("476382",R.drawable.i476382);
				put("401585",R.drawable.i401585);
				put("403623",R.drawable.i403623);
				put("429554",R.drawable.i429554);
				put("413658",R.drawable.i413658);
				put("388309",R.drawable.i388309);
				put("460271",R.drawable.i460271);
				put("491436",R.drawable.i491436);
				put("481557",R.drawable.i481557);
				put("470581",R.drawable.i470581);
				put("463386",R.drawable.i463386);
				put("386256",R.drawable.i386256);
				put("434195",R.drawable.i434195);
				put("435646",R.drawable.i435646);
				put("447362",R.drawable.i447362);
				put("427992",R.drawable.i427992);
				put("438734",R.drawable.i438734);
				put("451188",R.drawable.i451188);
				put("480320",R.drawable.i480320);
				put("387837",R.drawable.i387837);
				put("438459",R.drawable.i438459);
				put("382914",R.drawable.i382914);
				put("414734",R.drawable.i414734);
				put("426066",R.drawable.i426066);
				put("393164",R.drawable.i393164);
				put("475266",R.drawable.i475266);
				put("409706",R.drawable.i409706);
				put("445081",R.drawable.i445081);
				put("404348",R.drawable.i404348);
				put("467096",R.drawable.i467096);
				put("408830",R.drawable.i408830);
				put("376351",R.drawable.i376351);
				put("379112",R.drawable.i379112);
				put("378445",R.drawable.i378445);
				put("379504",R.drawable.i379504);
				put("386168",R.drawable.i386168);
				put("404345",R.drawable.i404345);
				put("418775",R.drawable.i418775);
				put("451175",R.drawable.i451175);
				put("391103",R.drawable.i391103);
				put("415421",R.drawable.i415421);
				put("385628",R.drawable.i385628);
				put("387893",R.drawable.i387893);
				put("392830",R.drawable.i392830);
				put("517884",R.drawable.i517884);
				put("497665",R.drawable.i497665);
				put("500489",R.drawable.i500489);
				put("518577",R.drawable.i518577);
				put("533704",R.drawable.i533704);
				put("499343",R.drawable.i499343);
				put("517931",R.drawable.i517931);
				put("491239",R.drawable.i491239);
				put("553266",R.drawable.i553266);
				put("493111",R.drawable.i493111);
				put("505739",R.drawable.i505739);
				put("546225",R.drawable.i546225);
				put("525088",R.drawable.i525088);
				put("517952",R.drawable.i517952);
				put("518584",R.drawable.i518584);
				put("554357",R.drawable.i554357);
				put("554148",R.drawable.i554148);
				put("520912",R.drawable.i520912);
				put("552370",R.drawable.i552370);
				put("541853",R.drawable.i541853);
				put("546020",R.drawable.i546020);
				put("552912",R.drawable.i552912);
				put("539286",R.drawable.i539286);
				put("554894",R.drawable.i554894);
				put("551693",R.drawable.i551693);
				put("540433",R.drawable.i540433);
				put("529545",R.drawable.i529545);
				put("528596",R.drawable.i528596);
				put("540537",R.drawable.i540537);
				put("527916",R.drawable.i527916);
				put("533698",R.drawable.i533698);
			}
		};
	}

}
