package com.Zalratec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Zalratec.db.LocalBookDbHelper;
import com.Zalratec.dialog.AboutDialog;
import com.Zalratec.pinyin.PinyinComparator;
import com.is90.FileExplorer.FileExplorerActivity;
import com.is90.Reader3.R;
import com.is90.init.VoiceInitializer;
import com.is90.param.ParameterStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The shelf: lists the localbook rows by the pinyin of their file names. Row i of the list view
 * is bookList[i]; each entry holds "path" and "com" (the file name shown).
 */
public class BookListActivity extends Activity
{
	List bookList = new ArrayList();
	LocalBookDbHelper dbHelper;
	ProgressDialog progressDialog;
	Intent intent;
	GridView tabButton;
	TextView titleText;
	TextView countText;
	private ListView listView;

	final void showMessage(String message)
	{
		progressDialog = ProgressDialog.show(this, null, message);
	}

	final void loadChannel()
	{
		bookList = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.query("localbook", new String[]{"path"}, null, null, null, null, null);
		while (cur.moveToNext())
		{
			HashMap book = new HashMap();
			book.put("path", cur.getString(0));
			book.put("com", new File(cur.getString(0)).getName());
			bookList.add(book);
		}
		cur.close();
		db.close();
		Collections.sort(bookList, new PinyinComparator());
		titleText.setText("我的书架");
		countText.setText("(" + bookList.size() + ")");
		initMenu();
	}

	final void initMenu()
	{
		listView.setAdapter(new SimpleAdapter(this, bookList, R.layout.booklist_item,
				new String[]{"com"}, new int[]{R.id.bookName}));
		listView.setOnItemClickListener(new BookListItemClickListener(this));
		listView.setOnCreateContextMenuListener(new BookListContextMenuListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booklist);
		titleText = (TextView) findViewById(R.id.titleText);
		countText = (TextView) findViewById(R.id.countText);
		listView = (ListView) findViewById(R.id.bookList);
		tabButton = (GridView) findViewById(R.id.tabButton);
		// Cells 0 and 3 have no action (see BookListTabClickListener).
		tabButton.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
				new String[]{"最近", "书架", "收藏", "更多"}));
		tabButton.setOnItemClickListener(new BookListTabClickListener(this));
		findViewById(R.id.menuButton).setOnClickListener(new BookListMenuClickListener(this));
		dbHelper = new LocalBookDbHelper(this, "localbook");

		// The reader speaks with the voice files, so they are installed here as on the voice
		// settings screen: role 0 first, then the stored role.
		VoiceInitializer.newInstance(this).startInit(0);
		VoiceInitializer.newInstance(this).startInit(new ParameterStore(this).loadCurrent().getRole());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Books imported in the file browser or opened from another app show up on return.
		loadChannel();
	}

	@Override
	protected void onStop()
	{
		// The reader now covers the shelf, so its loading message closes.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onStop();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Item 0 drops the long-pressed book from the reading list; the file itself stays.
		if (item.getItemId() == 0)
		{
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("localbook", "path=?", new String[]{
					(String) ((HashMap) bookList.get(position)).get("path")
					});
			db.close();
			loadChannel();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 0, 0, "导入书籍");
		menu.add(0, 1, 1, "关于");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
			startActivity(new Intent(this, FileExplorerActivity.class));
			return true;

		case 1:
			// The setters need the views that show() creates.
			AboutDialog aboutDialog = new AboutDialog(this);
			aboutDialog.show();
			aboutDialog.setAboutText1(getString(R.string.app_name));
			try
			{
				aboutDialog.setAboutText2("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			}
			catch (Exception e)
			{
				Log.e("BookListActivity", "versionName", e);
			}
			aboutDialog.setAboutText3("朗读 txt 和 epub 电子书的阅读器");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
