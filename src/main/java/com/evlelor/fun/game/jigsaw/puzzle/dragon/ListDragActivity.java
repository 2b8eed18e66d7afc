/*
 * Shows a paged list of puzzle pictures for drag mode, five rows per page, each with best times
 * and move counts for three grid sizes, and opens the puzzle screen for a chosen row. On create it
 * builds the views and a banner ad. A background task then copies the bundled database into the
 * app's databases folder when needed and loads the current page, which it then puts in the shared
 * images list and the parallel drawableNames array on the UI thread. The adapter reads those two
 * together and resolves pictures through the drawableIds map, so initDatas must run before any
 * row is drawn. The page buttons change pageIndex and reload through another task, and returning
 * from a solved puzzle reloads the page as well.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class ListDragActivity extends Activity {
	ListView listView;
	MyAdapter adapter;
	ImageView btnHome, btnPageUp, btnPageDown;
	TextView txtPageInfo;
	TextView txtTitle;
	/**
	 * Rows of the page on screen, read by the adapter and the click listener on the UI thread. The
	 * load tasks replace it there with the page that getImages read on a background task.
	 */
	ArrayList<Image> images = new ArrayList<Image>();
	private AdView adView;
	LinearLayout adLayout;
	ProgressDialog progressDialog;
	/**
	 * Set true only while a fling is running.
	 */
	boolean scrollBusy = false;
	int pageIndex = 0;
	/**
	 * Rows asked for per page, and also the offset step used in getImages.
	 */
	int numPerPage = 5;
	/**
	 * Fixed count used for the page math: 100 / 5 gives 20 pages, indexes 0 to 19.
	 */
	int totalCount = 100;
	MyDatabase mDB;
	/**
	 * Runs parallel to images: entry i holds the trimmed detail name of row i, or null when that
	 * row's detail column was null.
	 */
	String[] drawableNames;
	/**
	 * Maps a trimmed detail name to a drawable id. initDatas fills it once.
	 */
	HashMap<String, Integer> drawableIds;
	/**
	 * The page getImages last read, with its names. The load tasks' onPostExecute moves them into
	 * images and drawableNames, so the adapter's data changes only together with its notification.
	 */
	ArrayList<Image> loadedImages = new ArrayList<Image>();
	String[] loadedDrawableNames;

	/**
	 * Request code for the puzzle screen. onActivityResult reloads only when both this code and
	 * the result code are 1.
	 */
	public static int REQUEST_PZ_SUCCESS = 1;
	public static int RESULT_PZ_SUCCESS = 1;

	int scrollX;// 水平滚动条的位置
	int scrollY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise requestWindowFeature
		// throws.
		fullScreen();
		setContentView(R.layout.list_activity);
		// The map must exist before the adapter draws an unlocked row, and init is what attaches
		// the adapter.
		initDatas();
		init();
		// Started after init because its onPostExecute touches the page buttons, the label and the
		// adapter.
		new PrepareTask().execute();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void fullScreen() {
		noTitle();
		noStatus();
	}

	void noStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	void noTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Looks up the views and wires the shared listeners. The ad row starts hidden, and only
	 * adListener shows it once a banner arrives.
	 */
	public void init() {
		btnHome = (ImageView) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(onClickListener);

		btnPageUp = (ImageView) findViewById(R.id.btn_pageUp);
		btnPageUp.setOnClickListener(onClickListener);

		btnPageDown = (ImageView) findViewById(R.id.btn_pageDown);
		btnPageDown.setOnClickListener(onClickListener);

		txtPageInfo = (TextView) findViewById(R.id.txt_pageInfo);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("Drag Mode");

		listView = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemClickListener(onItemClickListener);

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(adListener);

		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.addView(adView);
		adLayout.setVisibility(View.GONE);
		// Builds the ad request with the emulator registered as a test device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).build();

		adView.loadAd(adRequest);
	}

	/**
	 * Enables or greys each page button from pageIndex, then writes the range label. With
	 * pageIndex 2, from is 2*5+1 = 11 and end is 2*5+5 = 15, so the label reads "11-15 of 100".
	 * Page down greys out at pageIndex 19.
	 */
	public void renewView() {
		int pageCount = totalCount / numPerPage;
		if (pageIndex <= 0) {
			btnPageUp.setClickable(false);
			btnPageUp.setImageResource(R.drawable.btn_pageup_c);
		} else {
			btnPageUp.setClickable(true);
			btnPageUp.setImageResource(R.drawable.btn_pageup);
		}
		if (pageIndex >= pageCount - 1) {
			btnPageDown.setClickable(false);
			btnPageDown.setImageResource(R.drawable.btn_pagedown_c);
		} else {
			btnPageDown.setClickable(true);
			btnPageDown.setImageResource(R.drawable.btn_pagedown);
		}
		int from = pageIndex * numPerPage + 1;
		int end = pageIndex * numPerPage + numPerPage;
		txtPageInfo.setText(from + "-" + end + " of " + totalCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拼图成功返回后刷新界面
		if (requestCode == REQUEST_PZ_SUCCESS
				&& resultCode == RESULT_PZ_SUCCESS) {
			// PrepareTask copies the database only if needed and then reloads the current page, so
			// updated times and moves show up.
			new PrepareTask().execute();
			// scrollX and scrollY hold the offsets the scroll listener saved at its last idle
			// state.
			listView.scrollTo(scrollX, scrollY);// 返回时保持原来的位置
		}
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every state change also calls notifyDataSetChanged, so the visible rows are redrawn.
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				scrollBusy = false;
				// These saved offsets are reused by onActivityResult after a puzzle.
				scrollX = view.getScrollX();
				scrollY = view.getScrollY();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				scrollBusy = false;
				break;
			case SCROLL_STATE_FLING:
				scrollBusy = true;
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Image imageUnit = images.get(position);
			// Rows with locked 0 ignore clicks; any other value opens the puzzle.
			if (imageUnit.locked != 0) {//加锁的不能点开
				Intent intent = new Intent(ListDragActivity.this,
						PTDragActivity.class);
				intent.putExtra("selectid", imageUnit.id);
				// nextid is the id of the next row on this page only, so the last row of a page
				// passes -1 even when later pages exist.
				if (position < images.size() - 1) {
					intent.putExtra("nextid", images.get(position + 1).id);
				} else {
					intent.putExtra("nextid", -1);//最后一个没有“下一张”了
				}
				startActivityForResult(intent, REQUEST_PZ_SUCCESS);
			}
		}

	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_home:
				finish();
				break;
			case R.id.btn_pageUp:
				// Both buttons stay unclickable until the task's renewView sets them again. If the
				// new page comes back empty, renewView is skipped and both buttons stay off.
				if (pageIndex >= 1) {
					pageIndex--;
					btnPageDown.setClickable(false);
					btnPageUp.setClickable(false);
					new GetImagesTask().execute();
				}
				break;
			case R.id.btn_pageDown:
				// Same page count as in renewView. pageIndex goes up while it is at most that
				// count.
				int pageCount = totalCount / numPerPage;
				if (pageIndex <= pageCount) {
					pageIndex++;
					btnPageDown.setClickable(false);
					btnPageUp.setClickable(false);
					new GetImagesTask().execute();
				}
				break;
			default:
				break;
			}
		}
	};

	AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			adLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int type) {
			adLayout.setVisibility(View.GONE);
		}
	};

	// 数据库填充
	public void prepareData() {
		// Runs on PrepareTask's background thread. It copies assets pzs.db into the databases
		// folder when the file is missing or at most 3096 bytes, then loads the current page. Any
		// exception is only printed, and the task then reports whether loadedImages holds
		// anything.
		try {
			InputStream is = getAssets().open("pzs.db");// 根据模板获得数据库
			String dbFilePathStr = "/data/data/" + getPackageName()
					+ "/databases/";// 获得应用数据库路径

			File dbFilePath = new File(dbFilePathStr);

			if (!dbFilePath.exists())// 如果文件夹不存在，建一个,因为文件夹要先存在
			{
				dbFilePath.mkdirs();
			}
			String dbFileStr = dbFilePathStr + "pzs.db";// 获得数据库文件完整路径
			File dbFile = new File(dbFileStr);

			if (!dbFile.exists())// 如果数据库文件不存在，建立这个文件
			{
				FileOutputStream fos = new FileOutputStream(dbFile);
				// Copies the asset in 1024-byte chunks until read returns -1.
				byte[] buffer = new byte[1024];// 数据库文件缓存
				int length = -1;
				while ((length = is.read(buffer)) != -1)// 输入流写进文件就是复制数据库文件
				{
					fos.write(buffer, 0, length);
				}

				fos.close();
			} else if (dbFile.length() <= 3096)// 如果数据库文件存在,但是长度不超过3096字节，删除原有的重新建立
			{
				// A copy of 3096 bytes or less is treated as not a real database and replaced. If
				// the delete fails, the file is kept as it is.
				boolean isDeleted = dbFile.delete();// 删除文件

				if (isDeleted)// 删除成功再重建
				{
					dbFile.createNewFile();// 新建文件
					FileOutputStream fos = new FileOutputStream(dbFile);
					byte[] buffer = new byte[1024];
					int length = -1;
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}

					fos.close();
				}

			}
			is.close();
			// Runs whether or not a copy happened.
			getImages(pageIndex, numPerPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one page from MyDatabase into loadedImages and loadedDrawableNames, passing offset
	 * pageIndex*numPerPage and count numPerPage; page 2 gives offset 10. Columns are read by
	 * position: 0 id, 1 name, 2 thumb, 3 detail, 4 locked, and 11 to 16 the times and moves for
	 * sizes 3, 4 and 5. The database is opened and closed on every call.
	 */
	public void getImages(int pageIndex, int numPerPage) {
		loadedImages = new ArrayList<Image>();
		mDB = new MyDatabase(this);
		Cursor cursor = mDB.getImages(pageIndex * numPerPage, numPerPage);
		int i = 0;
		int size = cursor.getCount();
		// Sized to the cursor so that index i lines up with loadedImages. The adapter checks
		// each position against this length.
		loadedDrawableNames = new String[size];
		MyLog.v("*****SIZE:" + size);
		while (cursor.moveToNext()) {
			Image image = new Image();
			image.id = cursor.getInt(0);
			image.name = cursor.getString(1);
			image.thumb = cursor.getString(2);
			image.detail = cursor.getString(3);
			image.locked = cursor.getInt(4);

			// 通关时间步数
			image.s3time = cursor.getInt(11);
			image.s3moves = cursor.getInt(12);
			image.s4time = cursor.getInt(13);
			image.s4moves = cursor.getInt(14);
			image.s5time = cursor.getInt(15);
			image.s5moves = cursor.getInt(16);

			// 得到在drawable中的名字
			String detail = image.detail;
			// Strips the folder and everything from the first dot, so "x/y/abc.png" becomes "abc".
			// The result must be a key of drawableIds.
			if (detail != null) {
				int start = detail.lastIndexOf("/");
				if (start != -1) {
					detail = detail.substring(start + 1);
				}
				int end = detail.indexOf(".");
				if (end != -1) {
					detail = detail.substring(0, end);
				}
				loadedDrawableNames[i] = detail;
			}

			loadedImages.add(image);
			i++;
		}
		cursor.close();
		mDB.close();
	}

	// 数据库更新
	public void reWriteDBFile() {
		// Copies assets prepare.db into the databases folder when it is missing or at most 6080
		// bytes. It then reads every row from MyDatabase, including columns 5 to 10 for the d
		// fields, into a new list, deletes all rows and inserts the list back. Any
		// exception is only printed.
		try {
			InputStream is = getAssets().open("prepare.db");// 根据模板获得数据库
			String dbFilePathStr = "/data/data/" + getPackageName()
					+ "/databases/";// 获得应用数据库路径

			File dbFilePath = new File(dbFilePathStr);

			if (!dbFilePath.exists())// 如果文件夹不存在，建一个,因为文件夹要先存在
			{
				dbFilePath.mkdirs();
			}
			String dbFileStr = dbFilePathStr + "prepare.db";// 获得数据库文件完整路径
			File dbFile = new File(dbFileStr);
			// 如果数据库文件不存在或长度不超过6080字节，从模板重新写入
			if (!dbFile.exists() || dbFile.length() <= 6080)
			{
				// createNewFile returns false for a file that already exists, and FileOutputStream
				// then truncates it before the copy.
				dbFile.createNewFile();// 新建文件
				FileOutputStream fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[1024];
				int length = -1;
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
				image.name = cursor.getString(1);
				image.thumb = cursor.getString(2);
				image.detail = cursor.getString(3);
				image.locked = cursor.getInt(4);
				// 通关时间步数
				image.s3time = cursor.getInt(11);
				image.s3moves = cursor.getInt(12);
				image.s4time = cursor.getInt(13);
				image.s4moves = cursor.getInt(14);
				image.s5time = cursor.getInt(15);
				image.s5moves = cursor.getInt(16);

				image.d3time = cursor.getInt(5);
				image.d3moves = cursor.getInt(6);
				image.d4time = cursor.getInt(7);
				image.d4moves = cursor.getInt(8);
				image.d5time = cursor.getInt(9);
				image.d5moves = cursor.getInt(10);
				images.add(image);
			}
			cursor.close();
			// All rows are deleted only after the cursor is closed, and the insert reuses the rows
			// just read.
			mDB.deleteAllImages();
			mDB.insertAllImages(images);
			mDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将图片资源映射生成put语句写入txt文件
	public void writeMapsTxt() {
		// Builds one line per row in the form put("name",R.drawable.iname); using the same
		// trimming as getImages. That is the shape of the entries in initDatas. The text is
		// written to txt.txt in the app data folder.
		mDB = new MyDatabase(this);
		Cursor cursor = mDB.getAllImages();
		String s = "";
		while (cursor.moveToNext()) {
			String detail = cursor.getString(3);
			if (detail != null) {
				int start = detail.lastIndexOf("/");
				if (start != -1) {
					detail = detail.substring(start + 1);
				}
				int end = detail.indexOf(".");
				if (end != -1) {
					detail = detail.substring(0, end);
				}
				s += "put(\"" + detail + "\",R.drawable.i" + detail + ");\n";
			}
		}
		cursor.close();
		mDB.close();
		try {
			File file = new File("/data/data/" + getPackageName() + "/txt.txt");
			file.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// writeBytes keeps only the low byte of each char.
			raf.writeBytes(s);
			raf.close();
		} catch (Exception e) {
		}
	}

	// 将时间格式化为 分:秒
	public String formatTime(int time) {
		// Splits time into minutes and seconds, each padded to two digits. 125 gives "02:05", and
		// 3725 gives "62:05" because minutes are not capped at 59.
		int minute = time / 60;
		String m;
		if (minute < 10) {
			m = "0" + Integer.toString(minute);
		} else {
			m = Integer.toString(minute);
		}

		int second = time % 60;
		String s;
		if (second < 10) {
			s = "0" + Integer.toString(second);
		} else {
			s = Integer.toString(second);
		}
		return m + ":" + s;
	}

	public void initDatas() {
		// The anonymous subclass fills the map in its instance initializer at construction. Keys
		// are the trimmed detail names from getImages. A name missing here makes get return null,
		// and unboxing that for setImageResource throws a NullPointerException.
		drawableIds = new HashMap<String, Integer>() {
			{

				put("441584", R.drawable.i441584);
				put("451186", R.drawable.i451186);
				put("428848", R.drawable.i428848);
				put("441578", R.drawable.i441578);
				put("430958", R.drawable.i430958);
				put("441570", R.drawable.i441570);
				put("510824", R.drawable.i510824);
				put("463768", R.drawable.i463768);
				put("441585", R.drawable.i441585);
				put("451191", R.drawable.i451191);
				put("404158", R.drawable.i404158);
				put("447357", R.drawable.i447357);
				put("441972", R.drawable.i441972);
				put("394401", R.drawable.i394401);
				put("441580", R.drawable.i441580);
				put("451178", R.drawable.i451178);
				put("441572", R.drawable.i441572);
				put("431472", R.drawable.i431472);
				put("480326", R.drawable.i480326);
				put("418276", R.drawable.i418276);
				put("489933", R.drawable.i489933);
				put("441583", R.drawable.i441583);
				put("447623", R.drawable.i447623);
				put("526703", R.drawable.i526703);
				put("447361", R.drawable.i447361);
				put("476382", R.drawable.i476382);
				put("401585", R.drawable.i401585);
				put("403623", R.drawable.i403623);
				put("429554", R.drawable.i429554);
				put("413658", R.drawable.i413658);
				put("388309", R.drawable.i388309);
				put("460271", R.drawable.i460271);
				put("491436", R.drawable.i491436);
				put("481557", R.drawable.i481557);
				put("470581", R.drawable.i470581);
				put("463386", R.drawable.i463386);
				put("386256", R.drawable.i386256);
				put("434195", R.drawable.i434195);
				put("435646", R.drawable.i435646);
				put("447362", R.drawable.i447362);
				put("427992", R.drawable.i427992);
				put("438734", R.drawable.i438734);
				put("451188", R.drawable.i451188);
				put("480320", R.drawable.i480320);
				put("387837", R.drawable.i387837);
				put("438459", R.drawable.i438459);
				put("382914", R.drawable.i382914);
				put("414734", R.drawable.i414734);
				put("426066", R.drawable.i426066);
				put("393164", R.drawable.i393164);
				put("475266", R.drawable.i475266);
				put("409706", R.drawable.i409706);
				put("445081", R.drawable.i445081);
				put("404348", R.drawable.i404348);
				put("467096", R.drawable.i467096);
				put("408830", R.drawable.i408830);
				put("376351", R.drawable.i376351);
				put("379112", R.drawable.i379112);
				put("378445", R.drawable.i378445);
				put("379504", R.drawable.i379504);
				put("386168", R.drawable.i386168);
				put("404345", R.drawable.i404345);
				put("418775", R.drawable.i418775);
				put("451175", R.drawable.i451175);
				put("391103", R.drawable.i391103);
				put("415421", R.drawable.i415421);
				put("385628", R.drawable.i385628);
				put("387893", R.drawable.i387893);
				put("392830", R.drawable.i392830);
				put("517884", R.drawable.i517884);
				put("497665", R.drawable.i497665);
				put("500489", R.drawable.i500489);
				put("518577", R.drawable.i518577);
				put("533704", R.drawable.i533704);
				put("499343", R.drawable.i499343);
				put("517931", R.drawable.i517931);
				put("491239", R.drawable.i491239);
				put("553266", R.drawable.i553266);
				put("493111", R.drawable.i493111);
				put("505739", R.drawable.i505739);
				put("546225", R.drawable.i546225);
				put("525088", R.drawable.i525088);
				put("517952", R.drawable.i517952);
				put("518584", R.drawable.i518584);
				put("554357", R.drawable.i554357);
				put("554148", R.drawable.i554148);
				put("520912", R.drawable.i520912);
				put("552370", R.drawable.i552370);
				put("541853", R.drawable.i541853);
				put("546020", R.drawable.i546020);
				put("552912", R.drawable.i552912);
				put("539286", R.drawable.i539286);
				put("554894", R.drawable.i554894);
				put("551693", R.drawable.i551693);
				put("540433", R.drawable.i540433);
				put("529545", R.drawable.i529545);
				put("528596", R.drawable.i528596);
				put("540537", R.drawable.i540537);
				put("527916", R.drawable.i527916);
				put("533698", R.drawable.i533698);
			}
		};
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, and getView skips those.
			return position >= 0 && position < images.size() ? images
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only new rows inflate the layout and cache their child views in a ViewHolder.
			// Recycled rows take the holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ListDragActivity.this)
						.inflate(R.layout.list_adapter, null);

				viewHolder = new ViewHolder();
				viewHolder.adapter_image = (ImageView) convertView
						.findViewById(R.id.adapter_image);
				viewHolder.adapter_out = (ImageView) convertView
						.findViewById(R.id.adpater_out);
				viewHolder.txt_level = (TextView) convertView
						.findViewById(R.id.adpater_level);
				viewHolder.txt_3x3_time = (TextView) convertView
						.findViewById(R.id.txt_3x3_time);
				viewHolder.txt_4x4_time = (TextView) convertView
						.findViewById(R.id.txt_4x4_time);
				viewHolder.txt_5x5_time = (TextView) convertView
						.findViewById(R.id.txt_5x5_time);
				viewHolder.txt_3x3_moves = (TextView) convertView
						.findViewById(R.id.txt_3x3_moves);
				viewHolder.txt_4x4_moves = (TextView) convertView
						.findViewById(R.id.txt_4x4_moves);
				viewHolder.txt_5x5_moves = (TextView) convertView
						.findViewById(R.id.txt_5x5_moves);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			// locked 1 shows the picture with its times and moves. locked 0 shows a lock badge
			// over a placeholder. Any other value shows the picture with an open badge and dashes.
			Image imageUnit = (Image) getItem(position);
			if (imageUnit != null) {
				viewHolder.imageUnit = imageUnit;
				viewHolder.pos = position;
				viewHolder.txt_level.setText("" + imageUnit.id);
				if (imageUnit.locked == 1) {
					// 如果没加锁，则根据位置读出drawableNames中的图片显示
					if (position>=0 && position<drawableNames.length) {
						viewHolder.adapter_out.setVisibility(View.GONE);
						viewHolder.adapter_image
								.setImageResource(drawableIds.get(drawableNames[position]));

						// 显示三个大小图的通关时间
						if (imageUnit.s3time > 0) {
							viewHolder.txt_3x3_time
									.setText(formatTime(imageUnit.s3time));
						} else {
							viewHolder.txt_3x3_time.setText("--:--");
						}
						if (imageUnit.s4time > 0) {
							viewHolder.txt_4x4_time
									.setText(formatTime(imageUnit.s4time));
						} else {
							viewHolder.txt_4x4_time.setText("--:--");
						}
						if (imageUnit.s5time > 0) {
							viewHolder.txt_5x5_time
									.setText(formatTime(imageUnit.s5time));
						} else {
							viewHolder.txt_5x5_time.setText("--:--");
						}
						// 显示三种大小图的步数
						if (imageUnit.s3moves > 0) {
							viewHolder.txt_3x3_moves.setText(imageUnit.s3moves
									+ " Steps");
						} else {
							viewHolder.txt_3x3_moves.setText("-- Steps");
						}
						if (imageUnit.s4moves > 0) {
							viewHolder.txt_4x4_moves.setText(imageUnit.s4moves
									+ " Steps");
						} else {
							viewHolder.txt_4x4_moves.setText("-- Steps");
						}
						if (imageUnit.s5moves > 0) {
							viewHolder.txt_5x5_moves.setText(imageUnit.s5moves
									+ " Steps");
						} else {
							viewHolder.txt_5x5_moves.setText("-- Steps");
						}
					}
				} else {
					// 其余状态的通关数据统统--
					viewHolder.txt_3x3_time.setText("--:--");
					viewHolder.txt_4x4_time.setText("--:--");
					viewHolder.txt_5x5_time.setText("--:--");
					viewHolder.txt_3x3_moves.setText("-- Steps");
					viewHolder.txt_4x4_moves.setText("-- Steps");
					viewHolder.txt_5x5_moves.setText("-- Steps");
					if (imageUnit.locked == 0) {
						viewHolder.adapter_out.setVisibility(View.VISIBLE);
						viewHolder.adapter_out
								.setImageResource(R.drawable.thumb_locked);
						viewHolder.adapter_image.setImageResource(R.drawable.puz);
					} else {
						// 显示完好的图并显示opened标记
						viewHolder.adapter_out.setVisibility(View.VISIBLE);
						viewHolder.adapter_out
								.setImageResource(R.drawable.thumb_canopen);
						viewHolder.adapter_image
								.setImageResource(drawableIds.get(drawableNames[position]));
					}
				}
			}
			return convertView;
		}
	}

	// 初始化数据库和获取图片信息
	class PrepareTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Shows a blocking dialog, runs prepareData off the UI thread, then dismisses the dialog.
		 * It refreshes the buttons and the list only when at least one row loaded.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ListDragActivity.this,
					"Loading", "Loading,wait please.");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			prepareData();
			// If the page is empty, the buttons and the list keep their previous state.
			return loadedImages.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				images = loadedImages;
				drawableNames = loadedDrawableNames;
				renewView();
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	// 获取图片信息
	class GetImagesTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Same flow as PrepareTask, but it only reloads the page at the current pageIndex and does
		 * not touch the database file.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ListDragActivity.this,
					"Loading", "Loading data,Please wait.");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			getImages(pageIndex, numPerPage);
			return loadedImages.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				images = loadedImages;
				drawableNames = loadedDrawableNames;
				renewView();
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	// 目前未使用
	class UpdateViewHolderTask extends AsyncTask<ViewHolder, Integer, Boolean> {
		/**
		 * Takes the holder's detail text after its last underscore and stores it in drawableNames
		 * at the holder's position, then redraws the list. Unlike getImages, the stored text keeps
		 * any extension.
		 */
		@Override
		protected Boolean doInBackground(ViewHolder... params) {
			ViewHolder viewHolder = params[0];
			Image imageUnit = viewHolder.imageUnit;
			if (imageUnit != null) {
				String detail = imageUnit.detail;
				if (detail != null) {
					int start = detail.lastIndexOf("_");
					if (start != -1) {
						detail = detail.substring(start + 1);
					}
					drawableNames[viewHolder.pos] = detail;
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
	 * Caches a row's child views. getView sets imageUnit and pos on every bind, and
	 * UpdateViewHolderTask reads them.
	 */
	class ViewHolder {
		ImageView adapter_image, adapter_out;
		Image imageUnit;
		TextView txt_level, txt_3x3_time, txt_4x4_time, txt_5x5_time,
				txt_3x3_moves, txt_4x4_moves, txt_5x5_moves;
		int pos;
	}

}
