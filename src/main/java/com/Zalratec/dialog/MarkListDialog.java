/*
 * Lists saved bookmarks in a full-height dialog and reports the chosen one to the caller. Picking
 * a row dismisses the dialog and sends a message through the handler given at construction, with
 * what 0 and arg1 set to the bookmark's stored position. The static activeDialog holds the most
 * recently constructed instance. After a deletion, the static updateList uses it to close the
 * dialog when the list is empty, or otherwise rebuilds the adapter.
 */
package com.Zalratec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Zalratec.adapter.MarkListAdapter;
import com.Zalratec.model.Bookmark;
import com.is90.Reader3.R;

import java.util.ArrayList;

public final class MarkListDialog extends Dialog implements
		AdapterView.OnItemClickListener {
	private Handler resultHandler;
	private static int selectedPosition;
	private Context context;
	private ListView listView;

	private ArrayList<Bookmark> markList = null;
	/**
	 * Overwritten by each constructor call, so updateList always acts on the newest dialog.
	 */
	private static Dialog activeDialog;

	public MarkListDialog(Context context, ArrayList<Bookmark> markList , Handler handler) {
		super(context, R.style.FullHeightDialog);
		this.context = context;
		this.markList = markList;
		this.resultHandler = handler;
		activeDialog = this;
	}
	
	public static void updateList(ListView listView, Context context , ArrayList<Bookmark> marks){
		// An empty list dismisses the dialog rather than showing it empty; otherwise a fresh
		// adapter recreates the rows with updated positions.
		if(marks.size()==0){//如果没有书签时
			activeDialog.dismiss();
		}
		else{//如果有但是已经删除了，那么就更新列表
			listView.setAdapter(new MarkListAdapter(context, marks,listView));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymark);
		listView = (ListView) this.findViewById(R.id.markid);
		listView.setAdapter(new MarkListAdapter(context, markList, listView));
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		this.dismiss();
		// 通过handler向主Activity发送选中的位置信息
		selectedPosition = markList.get(position).getPosition();
		System.out.println(selectedPosition); 
		Message message = new Message();
		message.what = 0;
		message.arg1 = selectedPosition;
		resultHandler.sendMessage(message);

	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Dismisses on release of the back key and still passes the event on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
		}
		return super.onKeyUp(keyCode, event);
	}
}
