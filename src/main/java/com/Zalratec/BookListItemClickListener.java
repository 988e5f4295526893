/*
 * Opens a tapped book. It reads the entry's path and rejects an empty file with a toast. Otherwise
 * it marks the book as current in the localbook table and starts Reader with that path. Any
 * exception is only logged.
 */
package com.Zalratec;

import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

final class BookListItemClickListener
	implements android.widget.AdapterView.OnItemClickListener
{
	
	final BookListActivity activity;

	BookListItemClickListener(BookListActivity bookListActivity)
	{
		this.activity = bookListActivity;
	}


	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		try
		{
			activity.showMessage("正在加载电子书...");
			// Each bookList entry is a map whose "path" key holds the file location, indexed
			// directly by the tapped position.
			String path = (String)((HashMap)activity.bookList.get(position)).get("path");
			SQLiteDatabase writableDB = activity.dbHelper.getWritableDatabase();

			//获取文件的路径并检查文件有没有内容
			File file = new File(path);
			long filesize  = file.length();
			// File.length() also returns 0 for a missing file, so a missing file ends here too.
			if (filesize == 0)
			{				
				Toast.makeText(activity, "该文件为空文件", Toast.LENGTH_SHORT).show();
				// The dialog may be null, so it is checked before dismissing.
				if(activity.progressDialog != null)
					activity.progressDialog.dismiss();
			}
			else
			{

				//将选中的书籍now状态标识为1
				ContentValues now = new ContentValues();
				now.put("now", 1);
				// Every row whose path matches gets now=1; other rows keep their value.
				writableDB.update("localbook", now, "path=?", new String[]{
						path
						});					
				writableDB.close();
				activity.intent = new Intent();//跳转到阅读界面
				activity.intent.setClass(activity, Reader.class);
				activity.intent.putExtra("BookPath", path);
				activity.startActivity(activity.intent);

			}
		}
		catch(SQLException sqlexception)
		{
			Log.e("BookListActivity", "list.setOnItemClickListener-> SQLException error", sqlexception);
		}
		catch(Exception exception)
		{
			Log.e("BookListActivity", "list.setOnItemClickListener Exception", exception);
		}
	}
}
