/*
 * Deletes one bookmark when its delete button is clicked. It removes the row matching the
 * bookmark's path and time from the markhelper table and drops the bookmark from the adapter's
 * list. It then rebuilds the dialog's list, which closes the dialog once no bookmarks remain.
 */
package com.Zalratec.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.Zalratec.db.BookmarkDbHelper;
import com.Zalratec.dialog.MarkListDialog;

final class MarkDeleteListener implements View.OnClickListener {
	private final int position;
	final MarkListAdapter adapter;
	
	MarkDeleteListener(MarkListAdapter markListAdapter, int position) {
        adapter = markListAdapter;
        this.position = position;
    }
	
	@Override
	public final void onClick(View view) {
		//删除书签
		adapter.dbHelper = new BookmarkDbHelper(adapter.context);
		String path = adapter.marks.get(position).getPath();
		String time = adapter.marks.get(position).getTime();
		SQLiteDatabase db = adapter.dbHelper
				.getWritableDatabase();
		db.delete("markhelper", "path=? and time =?",
				new String[] { path, time }); // 删除数据库中的书签
		db.close();
		// The rebuild that follows creates fresh listeners whose positions match the shortened
		// list.
		adapter.marks.remove(position);
		MarkListDialog.updateList(adapter.listView, adapter.context, adapter.marks);
	}
}
