/*
 * Handles tab-bar taps by position: 1 swaps the tab image and loads channels, 2 shows an empty
 * favourites list, and 0 and 3 do nothing.
 */
package com.Zalratec;

import android.view.View;
import android.widget.AdapterView;

import com.is90.Reader3.R;

import java.util.ArrayList;

final class BookListTabClickListener
	implements android.widget.AdapterView.OnItemClickListener
{
	
	final BookListActivity activity;

	BookListTabClickListener(BookListActivity bookListActivity)
	{
		this.activity = bookListActivity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		switch(position)
		{
		case 0:
			
			break;

		case 1:
			activity.tabButton.setBackgroundResource(R.drawable.channelgallery2);
			activity.loadChannel();
			break;

		case 2:
			activity.titleText.setText("我的收藏");
			activity.tabButton.setBackgroundResource(R.drawable.channelgallery3);
			// The list is replaced with an empty one before initMenu refreshes, so the count shown
			// is zero.
			activity.bookList = new ArrayList();
			activity.initMenu();//刷新一下列表
			activity.countText.setText("(0)");
			break;

		case 3:

			break;
		}
	}
}
