/*
 * Opens the activity's options menu whenever the view this listener is attached to is clicked.
 */
package com.Zalratec;

import android.view.View;

final class BookListMenuClickListener
	implements android.view.View.OnClickListener
{
	
	final BookListActivity activity;
	
	BookListMenuClickListener(BookListActivity bookListActivity)
	{
		this.activity = bookListActivity;
	}

	@Override
	public final void onClick(View v)
	{
		activity.openOptionsMenu();
	}
}
