/*
 * Supplies the rows of the bookmark list. Each row shows a bookmark's title, its current and total
 * counts and the start of its time, and its delete image gets a listener bound to the row
 * position. The context, list view and bookmark list are package fields so MarkDeleteListener can
 * edit the list and rebuild the view.
 */
package com.Zalratec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Zalratec.db.BookmarkDbHelper;
import com.Zalratec.model.Bookmark;
import com.is90.Reader3.R;

import java.util.ArrayList;

/**
 * The bookmark rows of MarkListDialog, each with its delete button.
 */
public final class MarkListAdapter extends BaseAdapter {
	Context context = null;
	ListView listView;
	/**
	 * Shared with the caller and with each delete listener, which removes entries from it
	 * directly.
	 */
	ArrayList<Bookmark> marks = null;
	BookmarkDbHelper dbHelper;

	public MarkListAdapter(Context context, ArrayList<Bookmark> marks, ListView listView) {
		this.context = context;
		this.marks = marks;
		this.listView = listView;
	}

	@Override
	public final int getCount() {
		return marks.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself rather than the bookmark; the list is read directly instead.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call, ignoring convertView, and attaches a new delete
		// listener to it.
		View v = LayoutInflater.from(context).inflate(R.layout.item_mark, null);
		TextView markText1 = (TextView) v.findViewById(R.id.markText1);
		TextView markText2 = (TextView) v.findViewById(R.id.markText2);
		markText1.setText(marks.get(position).getTitle());
		markText2.setText("[" + marks.get(position).getCurrent() + "/"
				+ marks.get(position).getTotal() + "] "
				+ marks.get(position).getTime().substring(0, 16));

		ImageView markImage2 = (ImageView) v.findViewById(R.id.markImage2);
		markImage2.setOnClickListener(new MarkDeleteListener(this, position));
		return v;
	}
}
