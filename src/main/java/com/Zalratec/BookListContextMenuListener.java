/*
 * Adds a single context-menu entry, "remove from reading list", to the book list, keeping the
 * activity that owns the list.
 */
package com.Zalratec;

import android.view.ContextMenu;
import android.view.View;

final class BookListContextMenuListener
	implements android.view.View.OnCreateContextMenuListener
{
	
	final BookListActivity activity;
	
	BookListContextMenuListener(BookListActivity bookListActivity)
	{
		this.activity = bookListActivity;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuinfo)
	{
		// The entry uses group 0, item id 0 and order 0.
		contextMenu.add(0, 0, 0, "从阅读列表中删除");
	}
}
