/*
 * Runs the reading screen for one text book. BookEngine lays out pages onto two full-screen
 * bitmaps that PageView shows. The reading position lives in the static charOffset and is saved in
 * the "config" preferences under the book path plus "begin". The menu key toggles a bottom menu
 * bar whose buttons open one tool bar at a time: font size and brightness, speech settings,
 * bookmarks, jump by percent, and a sleep timer. Speech goes through TtsManager, which togglePlay
 * and stopPlayback drive, and nextPage returns the next page's text to its callers. onCreate must
 * run first, because it builds every popup, the engine and the listeners that onDestroy
 * unregisters.
 */
package com.Zalratec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalratec.db.BookmarkDbHelper;
import com.Zalratec.db.LocalBookDbHelper;
import com.Zalratec.dialog.MarkListDialog;
import com.IxriDor.TtsService.Tts;
import com.Zalratec.model.Bookmark;
import com.is90.BlueTooth.HeadSetHelper;
import com.is90.BlueTooth.MediaButtonListener;
import com.is90.BlueTooth.MediaButtonReceiver;
import com.is90.FileExplorer.FileExplorerActivity;
import com.is90.Reader3.R;
import com.is90.TTsSetting.TTsManagerActivity;
import com.is90.convert.EpubActivity;
import com.is90.engine.TtsManager;
import com.is90.param.ParameterStore;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own click and seek bar listener, so onClick and onProgressChanged tell
 * callers apart only by the view id of the button or bar that was handed this.
 */
public class Reader extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

	private ImageButton sleepSwitch;
	private PopupWindow jumpPopup;
	private View jumpView;
	private PopupWindow extraPopup;
	private PopupWindow fontPopup;
	private PopupWindow toolPopup;
	private PopupWindow menuPopup;
	private PopupWindow sleepPopup;
	private View toolView;
	private View fontView;
	private View extraView;
	private View sleepView;
	private PopupWindow bookmarkPopup;
	private View bookmarkView;
	private View menuBarView;
	private TextView textSizeBtn;
	private TextView voiceBtn;
	private TextView screenBrightnessBtn;
	private TextView bookmarkOpBtn;
	private TextView jumpBtn;
	private TextView timeStopBtn;
	private ImageButton addBookmarkBtn;
	private ImageButton listBookmarkBtn;
	private SeekBar fontSizeBar;
	private SeekBar brightnessBar;
	private SeekBar jumpBar;
	private SeekBar sleepBar;
	private Boolean nightMode;
	private int brightness;
	private TextView progressText;
	TelephonyManager telephonyManager;
	private PhoneStateListener phoneListener;
	private BookmarkDbHelper bookmarkDb;
	SharedPreferences.Editor prefsEditor;
	private WindowManager.LayoutParams windowParams;
	/**
	 * Tool id last picked on the menu bar: 1 font and brightness, 2 speech settings, 3 bookmarks,
	 * 4 jump, 5 sleep timer.
	 */
	private int selectedTool = 0;
	/**
	 * Tool id that showTool handled last. Asking for the same id again toggles its bar instead of
	 * reopening it.
	 */
	private int currentTool = 0;
	/**
	 * Static, so the process holds one value that all instances share. It is the first character
	 * of the current page, and with pageText it is what a new bookmark stores.
	 */
	static int charOffset = 0;
	static String pageText = "";
	private String shortcut = null;
	/**
	 * Replaced in onCreate by the value under the book path plus "count", or 1 when that key is
	 * missing.
	 */
	protected long bookPageCount = 1;
	private MarkListDialog bookmarkDialog = null;
	protected int defaultPage = 1;
	/**
	 * Overwritten in onCreate by the saved "size", which falls back to margin rather than to this
	 * 30.
	 */
	private int fontSize = 30;
	private int ttsRequestCode = 1;
	private SharedPreferences prefs;
	PageView pageView;
	Bitmap frontBitmap, backBitmap;
	BookEngine bookEngine;
	int screenWidth, screenHeight, margin, pageHeight, menuBarHeight;
	public static Canvas frontCanvas;
	public static Canvas backCanvas;
	String bookPath;
	/**
	 * Handed to MarkListDialog when the bookmark list opens.
	 */
	public Handler uiHandler = new UiHandler(this);
	Context appContext = null;
	TtsManager ttsManager;
	/**
	 * Whether menuPopup is showing. toggleMenu, hideMenu and the back key keep this flag in step
	 * with the popup.
	 */
	Boolean menuShowing = false;
	boolean pageChanged = false;
	
	/**
	 * Starts true and is set true again only by stopPlayback.
	 */
	boolean stopped = true;
	/**
	 * Kept in step with sleepTimer by the sleep switch and startSleepTimer. The switch icon is
	 * drawn from this flag.
	 */
	Boolean sleepTimerOn = false;
	
	/**
	 * Column names joined into the localbook insert in onCreate.
	 */
	private String pathColumn = "path";
	private String typeColumn ="type";
	
	ImageButton playButton;
    	
    /**
     * Replaces sleepTimer without cancelling the timer it held. The sleep switch handler cancels
     * any earlier timer before calling this.
     */
    final void startSleepTimer(long millisToFinish){
    	sleepTimer = new AutoPlayTimer(this, millisToFinish);
    	sleepTimer.start();
    	sleepTimerOn = true;
    }
    
    AutoPlayTimer sleepTimer = null;
    
    /**
     * Puts the drawable above the text of a menu bar button. setCompoundDrawables draws nothing
     * unless the drawable has bounds, which is why they are set from its minimum size first.
     */
    private void setMenuIcon(int textViewId, int imageId){
    	
    	TextView text = (TextView) menuBarView.findViewById(textViewId);
    	
    	Drawable icon = getResources().getDrawable(imageId);
    	icon.setBounds(0, 0, icon.getMinimumWidth(),  icon.getMinimumHeight());
    	text.setCompoundDrawables(null, icon, null, null);
    	
    	
    }
    
    /*显示工具条*/
    private void showTool(int id ){
    	
    	// A different id, or id 0, closes any open tool bar and shows the new one. Picking the
    	// last id again falls to the else branch, which toggles the bar.
    	if ((id != currentTool) || (id == 0)){
    		
    		/*如果字体浮动窗口正在显示，关闭窗口*/
			if (toolPopup.isShowing())
			{
				dismissPopups();
			}
			
			toolPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);  
    		
    		if (id == 1){
    			
    			fontPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			fontSizeBar = (SeekBar) fontView.findViewById(R.id.seekBarFontSize);
    			// The stored size minus 45 is the bar position, the reverse of onProgressChanged.
    			// With the default of 20 this gives -25, which the SeekBar clamps to 0.
    			fontSize = prefs.getInt("size", 20);
    			fontSizeBar.setProgress(fontSize - 45);
    			fontSizeBar.setOnSeekBarChangeListener(this);
    			brightnessBar = (SeekBar) fontView.findViewById(R.id.seekBarBrightness);
    			// Brightness is reread from preferences so the bar shows the saved value, not one
    			// left over from an earlier opening.
    			loadLightSettings();
    			brightnessBar.setProgress(brightness);
    			brightnessBar.setOnSeekBarChangeListener(this);
    			setMenuIcon(R.id.bookBtnTextSize, R.drawable.reader_font_size_g);
    		}
    		
    		/*启动TTS工具*/
    		if (id == 2){
    			// Speech stops and the menu closes before the settings screen opens. Its result
    			// comes back to onActivityResult under ttsRequestCode.
    			stopPlayback();
    			hideMenu();
    			/*设置tts状态*/
    			Intent intent = new Intent();
				intent.setClass(this, TTsManagerActivity.class);
				startActivityForResult(intent, ttsRequestCode);
			}
    		
    		/*显示书签工具条*/
    		if (id == 3){
    			bookmarkPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			// The add and list buttons are looked up and wired again on each opening; their
    			// clicks arrive in onClick as imageBtn3_1 and imageBtn3_2.
    			addBookmarkBtn = (ImageButton) bookmarkView.findViewById(R.id.imageBtn3_1);
    			listBookmarkBtn = (ImageButton) bookmarkView.findViewById(R.id.imageBtn3_2);
    			addBookmarkBtn.setOnClickListener(this);
    			listBookmarkBtn.setOnClickListener(this);
    			setMenuIcon(R.id.bookBtnBookmarkOperation, R.drawable.reader_book_mark_g);
    		}
    		
    		/*显示跳转工具条*/
    		if (id == 4){
    			jumpPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			jumpBar = (SeekBar) jumpView.findViewById(R.id.seekBarJumpTo);
    			progressText = (TextView) jumpView.findViewById(R.id.markEdit4);
    			// Current position as a fraction of the book length. For example, offset 25,000 of
    			// 100,000 gives 0.25, formatted as "25". The same rounded text drives both the
    			// label and the bar, so the two always agree. The listener an earlier opening set
    			// would take this set for a jump to the rounded percentage, so it is set after.
    			float percent = (float) (charOffset * 1.0 /bookEngine.getBookLength());
    			DecimalFormat fmt = new DecimalFormat("#0");
    			String s = fmt.format(percent * 100);
    			s += "%";
    			progressText.setText(s);
    			jumpBar.setOnSeekBarChangeListener(null);
    			jumpBar.setProgress(Integer.parseInt(fmt.format(percent * 100)));
    			jumpBar.setOnSeekBarChangeListener(this);
    			setMenuIcon(R.id.bookBtnJumpTo, R.drawable.reader_jump_to_g);
    		}
    			
    		/*显示休眠定时器工具条*/
    		if (id == 5){
    			sleepPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			sleepBar = (SeekBar) sleepView.findViewById(R.id.seekBarSleepTime);
    			sleepBar.setOnSeekBarChangeListener(this);
    			sleepSwitch = (ImageButton) sleepView.findViewById(R.id.imageBtnSleep);
    			// The switch image reflects sleepTimerOn, not whether sleepTimer is still
    			// counting.
    			if (sleepTimerOn){
    				sleepSwitch.setImageResource(R.drawable.reader_switch_on);
    			}else{
    				sleepSwitch.setImageResource(R.drawable.reader_switch_off);
    			}
    			sleepSwitch.setOnClickListener(this);
    			setMenuIcon(R.id.bookBtnTimeStop, R.drawable.reader_sleep_g);
    		}
    		
    		
    	}else{
    		
    		/*如果字体浮动窗口正在显示，关闭窗口*/
			if (toolPopup.isShowing())
			{
				// The same tool was picked while its bar shows, so every tool bar closes and the
				// menu button acts as an on-off switch.
				dismissPopups();
			}
			else
			{
			// The bar was closed by hideMenu or the back key, so the tool opens again exactly as
			// in the first branch.
			toolPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);  
    		
			if (id == 1){
    			
    			fontPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			fontSizeBar = (SeekBar) fontView.findViewById(R.id.seekBarFontSize);
    			fontSize = prefs.getInt("size", 20);
    			fontSizeBar.setProgress(fontSize - 45);
    			fontSizeBar.setOnSeekBarChangeListener(this);
    			brightnessBar = (SeekBar) fontView.findViewById(R.id.seekBarBrightness);
    			loadLightSettings();
    			brightnessBar.setProgress(brightness);
    			brightnessBar.setOnSeekBarChangeListener(this);
    			setMenuIcon(R.id.bookBtnTextSize, R.drawable.reader_font_size_g);
    		}
    		
    		/*启动TTS工具*/
    		if (id == 2){
    			stopPlayback();
    			hideMenu();

    			Intent intent = new Intent();
				intent.setClass(this, TTsManagerActivity.class);
				startActivityForResult(intent, ttsRequestCode);
			}
    		
    		/*显示书签工具条*/
    		if (id == 3){
    			bookmarkPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			addBookmarkBtn = (ImageButton) bookmarkView.findViewById(R.id.imageBtn3_1);
    			listBookmarkBtn = (ImageButton) bookmarkView.findViewById(R.id.imageBtn3_2);
    			addBookmarkBtn.setOnClickListener(this);
    			listBookmarkBtn.setOnClickListener(this);
    			setMenuIcon(R.id.bookBtnBookmarkOperation, R.drawable.reader_book_mark_g);
    		}
    		
    		/*显示跳转工具条*/
    		if (id == 4){
    			jumpPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			jumpBar = (SeekBar) jumpView.findViewById(R.id.seekBarJumpTo);
    			progressText = (TextView) jumpView.findViewById(R.id.markEdit4);
    			// Same rounding as the first branch: offset 25,000 of 100,000 shows "25%" and puts
    			// the bar at 25.
    			float percent = (float) (charOffset * 1.0 /bookEngine.getBookLength());
    			DecimalFormat fmt = new DecimalFormat("#0");
    			String s = fmt.format(percent * 100);
    			s += "%";
    			progressText.setText(s);
    			jumpBar.setOnSeekBarChangeListener(null);
    			jumpBar.setProgress(Integer.parseInt(fmt.format(percent * 100)));
    			jumpBar.setOnSeekBarChangeListener(this);
    			setMenuIcon(R.id.bookBtnJumpTo, R.drawable.reader_jump_to_g);
    		}
    		
    		/*显示休眠定时器工具条*/
    		if (id == 5){
    			sleepPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, menuBarHeight);
    			sleepBar = (SeekBar) sleepView.findViewById(R.id.seekBarSleepTime);
    			sleepBar.setOnSeekBarChangeListener(this);
    			sleepSwitch = (ImageButton) sleepView.findViewById(R.id.imageBtnSleep);
    			if (sleepTimerOn){
    				sleepSwitch.setImageResource(R.drawable.reader_switch_on);
    			}else{
    				sleepSwitch.setImageResource(R.drawable.reader_switch_off);
    			}
    			sleepSwitch.setOnClickListener(this);
    			setMenuIcon(R.id.bookBtnTimeStop, R.drawable.reader_sleep_g);
    		}
			}
    	}
    	 
    	// Recorded after every call, so the next call with the same id takes the toggle branch.
    	currentTool = id;
    }
    
    /*隐藏工具条*/
    final void hideMenu()
    {

		// Clearing the force-not-fullscreen flag lets the FLAG_FULLSCREEN set in onCreate hide the
		// status bar again.
		Window myWindow = getWindow();
		myWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		menuShowing = false;		
    	menuPopup.dismiss();
		dismissPopups();

    }
    
    private void loadLightSettings(){
    	// When nothing is saved yet, brightness falls back to 5 and night mode to true.
    	brightness = prefs.getInt("light", 5);
		nightMode = prefs.getBoolean("night", true);
    }
        
    final void toggleMenu()
    {
    	/*如果电子书主菜单正在显示，隐藏该浮动窗口*/
		if (menuShowing)
		{
			Window myWindow = getWindow();
			myWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			menuShowing = false;			
        	menuPopup.dismiss();
			dismissPopups();

		}
		else
		{
			// Force-not-fullscreen overrides fullscreen, so the status bar stays visible while the
			// menu is up.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			menuShowing = true;

			// The menu bar sits at the very bottom. Each tool bar is shown menuBarHeight above it,
			// so the two do not overlap.
			menuPopup.showAtLocation(pageView, Gravity.BOTTOM, 0, 0);
			
			// Buttons are looked up and given this listener each time the menu opens.
			textSizeBtn = (TextView)menuBarView.findViewById(R.id.bookBtnTextSize);
			voiceBtn = (TextView)menuBarView.findViewById(R.id.bookBtnVoice);
			screenBrightnessBtn = (TextView)menuBarView.findViewById(R.id.bookBtnScreenBrightness);
			bookmarkOpBtn = (TextView)menuBarView.findViewById(R.id.bookBtnBookmarkOperation);
			jumpBtn = (TextView)menuBarView.findViewById(R.id.bookBtnJumpTo);
			timeStopBtn = (TextView)menuBarView.findViewById(R.id.bookBtnTimeStop);
			
			textSizeBtn.setOnClickListener(this);
			voiceBtn.setOnClickListener(this);
			screenBrightnessBtn.setOnClickListener(this);
			bookmarkOpBtn.setOnClickListener(this);
			jumpBtn.setOnClickListener(this);
			timeStopBtn.setOnClickListener(this);		
		}   	
    
    }
    
    /**
     * Closes the six tool-level popups but leaves menuPopup and menuShowing alone. It then puts
     * back the plain icons that showTool swapped for the highlighted ones.
     */
    private void dismissPopups(){
    	
    	/*关闭所有的浮动窗口*/
		toolPopup.dismiss();
		fontPopup.dismiss();
		extraPopup.dismiss();
		bookmarkPopup.dismiss();
		jumpPopup.dismiss();
		sleepPopup.dismiss();
		
		/*恢复工具图标*/
		setMenuIcon(R.id.bookBtnTextSize, R.drawable.reader_font_size);
		setMenuIcon(R.id.bookBtnBookmarkOperation, R.drawable.reader_book_mark);
		setMenuIcon(R.id.bookBtnJumpTo, R.drawable.reader_jump_to);
		setMenuIcon(R.id.bookBtnTimeStop, R.drawable.reader_sleep);

    	
    }
	
	   final void togglePlay(){

		   // Paused resumes. Created or stopped starts reading. Every other state, running for
		   // example, pauses. The button icon and toast follow the new state.
		   if (ttsManager.getState() == Tts.TTS_STATE_PAUSED) {
			   ttsManager.resumePlayback();
			   playButton.setImageResource(R.drawable.play_pause);
			   Toast.makeText(this, "播放", Toast.LENGTH_LONG).show();
		   } else if (ttsManager.getState() == Tts.TTS_STATE_CREATED || ttsManager.getState() == Tts.TTS_STATE_STOPPED) {
			   ttsManager.startReading();
			   playButton.setImageResource(R.drawable.play_pause);
			   Toast.makeText(this, "播放", Toast.LENGTH_LONG).show();
		   }else{
			   ttsManager.pausePlayback();
		 	   playButton.setImageResource(R.drawable.play_play);
			   Toast.makeText(this, "暂停", Toast.LENGTH_LONG).show();
		   }
	   }

	   final void stopPlayback(){
		   // Stops only while running or paused. In any other state nothing changes, including the
		   // stopped flag.
		   if (ttsManager.getState() == Tts.TTS_STATE_RUNNING || ttsManager.getState() == Tts.TTS_STATE_PAUSED) {
			   ttsManager.stop();
			   stopped = true;
			   playButton.setImageResource(R.drawable.play_play);
			   Toast.makeText(this, "停止", Toast.LENGTH_LONG).show();
		   }
	   }

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// Only a RESULT_OK from the speech settings screen reloads the voice. Cancelling it leaves
		// the engine's voice as it was.
		if (this.ttsRequestCode == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				final ParameterStore param = new ParameterStore(getApplicationContext());
				// Reads the current voice parameters from ParameterStore and passes them to
				// prepareVoice.
				ttsManager.prepareVoice(param.loadCurrent());				
				Log.i("ANYKEY", "已从 TTS 返回");
			}
		}		
		// super is always called, so other request codes pass through untouched.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dispatches on the clicked view's id. Menu buttons map to tool ids 1 to 5 for showTool; the
	 * play, bookmark and sleep buttons act directly.
	 */
	public void onClick(View v) {
		
		if(v.getId() == R.id.bookBtnTextSize){
			selectedTool = 1;
			showTool(selectedTool);
		}
		
		else if (v.getId() == R.id.bookBtnVoice){
			selectedTool = 2;
			showTool(selectedTool);
		}
		
		else if (v.getId() == R.id.bookBtnBookmarkOperation){
			selectedTool = 3;
			showTool(selectedTool);
		}
		else if (v.getId() == R.id.bookBtnJumpTo){
			selectedTool = 4;
			showTool(selectedTool);
		}
		else if (v.getId() == R.id.bookBtnTimeStop){
			selectedTool = 5;
			showTool(selectedTool);
		}else if (v.getId() == R.id.imageBtnPlay){
			togglePlay();
		}
		
		else if(v.getId() == R.id.imageBtn3_1){
			SQLiteDatabase db;
			db = bookmarkDb.getWritableDatabase();
			try {
					// The time is stored as text with seconds after a space. The offset is bound
					// as the string form of charOffset.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ss");
					String now = sdf.format(new Date());
					db.execSQL("insert into markhelper (path ,begin,word,time) values (?,?,?,?)", new String[]{bookPath, charOffset + "", pageText, now});
					db.close();
					Toast.makeText(this, "书签添加成功", Toast.LENGTH_SHORT).show();
					
				} catch (SQLException e) {
					Toast.makeText(this, "该书签已存在", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, "添加书签失败", Toast.LENGTH_SHORT).show();
				}
				// Both bookmark-related bars close whatever the outcome, while the menu bar stays
				// up.
				toolPopup.dismiss();
				bookmarkPopup.dismiss();
		}
		else if(v.getId() == R.id.imageBtn3_2){
			SQLiteDatabase db2;
			db2 = bookmarkDb.getReadableDatabase();	
			// Only rows whose path equals the open book are listed.
			Cursor cur = db2.query("markhelper", new String[]{"begin","word","time"}, "path = ?", new String[]{bookPath}, null, null, null);					
			if (cur.getCount() == 0) {
				Toast.makeText(this, "您还没有书签", Toast.LENGTH_SHORT).show();
			}else{					
				// Speech stops before the list opens.
				stopPlayback();
				ArrayList<Bookmark> marks = new ArrayList<Bookmark>();

				while (cur.moveToNext()) {
					String word = cur.getString(cur.getColumnIndex("word"));
					String time = cur.getString(cur.getColumnIndex("time"));
					int offset = cur.getInt(cur.getColumnIndex("begin"));					
					// Each row becomes one Bookmark that carries its saved text, time, start
					// offset and this book's path.
					Bookmark bookmark = new Bookmark(word, offset, time, bookPath);
					marks.add(bookmark);
				}
				
				bookmarkDialog = new MarkListDialog(this, marks, uiHandler);
				// setCancelable(false) means the back key cannot dismiss the list.
				bookmarkDialog.setCancelable(false);
				bookmarkDialog.setTitle("我的书签");
				bookmarkDialog.show();					
			}
			db2.close();
			cur.close();
			toolPopup.dismiss();
			bookmarkPopup.dismiss();
		}else if (v.getId() == R.id.imageBtnSleep){
			// The switch toggles. Turning it off cancels and drops the running timer. Turning it
			// on replaces any old timer with a new one whose length comes from the sleep bar.
			if (sleepTimerOn){
				sleepTimerOn = false;
				if (sleepTimer != null){
					sleepTimer.cancel();
					sleepTimer = null;
				}
				sleepSwitch.setImageResource(R.drawable.reader_switch_off);
				Toast.makeText(appContext, "休眠倒计时", Toast.LENGTH_SHORT).show();
			}else{
				sleepTimerOn = true;
				sleepSwitch.setImageResource(R.drawable.reader_switch_on);
				
				if (sleepTimer != null){
					sleepTimer.cancel();
					sleepTimer = null;
				}
				
				long millis;
				Log.d("Reader", "seekBarSleepTime.getProgress() = " + sleepBar.getProgress());
				
				// Bar positions 0 to 3 map to 15, 30, 45 and 60 minutes. For example, position 2
				// gives 45 × 60 × 1000 = 2,700,000 ms.
				switch (sleepBar.getProgress()){
				case 0:
					millis = 15 * 60 * 1000;
					Toast.makeText(appContext, "15分钟后停止", Toast.LENGTH_SHORT).show();
					break;
					
				case 1:
					millis = 30 * 60 * 1000;
					Toast.makeText(appContext, "30分钟后停止", Toast.LENGTH_SHORT).show();
					break;
					
				case 2:
					millis = 45 * 60 * 1000;
					Toast.makeText(appContext, "45分钟后停止", Toast.LENGTH_SHORT).show();
					break;
					
				case 3:
					millis = 60 * 60 * 1000;
					Toast.makeText(appContext, "60分钟后停止", Toast.LENGTH_SHORT).show();
					break;
					
				// Any other position falls back to 30 minutes.
				default :
					millis = 30 * 60 * 1000;
					Toast.makeText(appContext, "30分钟后停止", Toast.LENGTH_SHORT).show();
					break;
				}
				
				

				/*设置定时器启动*/
				startSleepTimer(millis);
				// The menu closes once the timer has started.
				hideMenu();

			}
			
		}
		

	}

	/** Called when the activity is first created. */

    @Override
	public void onCreate(Bundle savedInstanceState)
	{

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which comes later in this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		appContext = this.getBaseContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();        
		
        screenWidth  = dm.widthPixels;
        screenHeight = dm.heightPixels;

        
        // Sizes scale with screen width. On a 720-pixel-wide screen, 720 × 45 / 310 gives a menu
        // bar height of 104 after integer division, and 720 × 20 / 320 gives a margin of 45.
        menuBarHeight = screenWidth * 45 / 310;
        
        Log.i("DEBUG", "PopMenuBarHeight = " + menuBarHeight);
        margin = screenWidth * 20 / 320;

        
        Log.d("Reader", "ScreenHeight: " + screenHeight);
        
        // On a 720 × 1280 screen, 1280 − 720 × 12 / 320 gives a page height of 1253.
        pageHeight = screenHeight - screenWidth * 12 / 320;
        // Both bitmaps are full screen. PageView draws from them, and they are filled through
        // frontCanvas and backCanvas.
        frontBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        backBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        frontCanvas = new Canvas(frontBitmap);
        backCanvas = new Canvas(backBitmap);

        // The page view is built before the layout is set and is then added to readlayout, which
        // holds the play button.
        pageView = new PageView(this, screenWidth, pageHeight);
          
        this.setContentView(R.layout.read);

        playButton = (ImageButton) findViewById(R.id.imageBtnPlay);
        playButton.setOnClickListener(this);
        
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.readlayout);   
	    mainLayout.addView(pageView);
        
        Intent intent = this.getIntent();
        // Shortcut is used only by the back key, where "ccc" always closes the reader.
        bookPath = intent.getStringExtra("BookPath");
        shortcut = intent.getStringExtra("Shortcut");
        
        /*从其它应用程序启动ANYKEY*/
        Uri uri = intent.getData();
        // A data Uri means the reader was opened from another app, and its path replaces the
        // BookPath extra.
        if(uri != null){
        	String refurl = uri.getPath();
        	Log.i("Debug", "来自系统 url：" + refurl);
        	if (refurl.toLowerCase().contains(".epub")){
        		String filePath = FileExplorerActivity.getSdCardPath();
        		String outputFolder = filePath + EpubActivity.outputFolder;
        		// The text file name is the part between the last "/" and the last ".". For
        		// example, "/books/novel.epub" becomes outputFolder + "novel.txt".
        		int beginIndex = refurl.lastIndexOf("/") + 1;
        		int endIndex = refurl.lastIndexOf(".");
        		String url = refurl.substring(beginIndex , endIndex);
        		refurl = outputFolder + url + ".txt";
        		Log.i("ANYKEY", refurl);
        		EpubActivity epubReader = new EpubActivity(this);
    			// With no storage mounted there is no output folder: nothing is converted, and the
    			// book then fails to open.
    			if (filePath != null) {
    				epubReader.convert(uri.getPath(), outputFolder);
    			}
        	}
        	/*获取电子书路径*/
        	bookPath = refurl;
        	
    		// The opened file's row in localbook is refreshed only when the file exists; an error
    		// is logged and not shown.
    		String parent = "";
    		/*更新最新电子书*/
    		LocalBookDbHelper dbHelper = new LocalBookDbHelper(this, "localbook");
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		File file = new File(bookPath);
    		try{
    			if (file.exists())
    			{
    				parent = file.getParent();
    				String  targetFilePath = file.toString();
    				// The old row for this path is deleted before the insert, so the book appears
    				// once, with type 1, now 0 and ready null.
    				db.delete("localbook", "path=?", new String[]{targetFilePath});
    				db.execSQL("insert into localbook (parent," + pathColumn + ", " + typeColumn + ",now,ready) values(?,?,1,0,null);", new Object[]{parent, targetFilePath});
    			}      	
    		}catch(SQLException e){
    			Log.e("Reader", "insert sqlException error", e);
    		}catch(Exception e){
    			Log.e("Reader", "insert Exception error", e);
    		}
    		
    		// Closed after both the success and the exception paths.
    		db.close();
        } 
        
        // Both slots get the front bitmap, since nothing has been drawn on the back one yet.
        pageView.setBitmaps(frontBitmap, frontBitmap);
        pageView.setOnTouchListener(new ReaderTouchListener(this));        

        menuBarView = this.getLayoutInflater().inflate(R.layout.pop_menu_bar, null);
		toolView = this.getLayoutInflater().inflate(R.layout.toolpop, null);
		// Every popup is built here once and reused; showTool and toggleMenu only show and dismiss
		// them.
		menuPopup = new PopupWindow(menuBarView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        /*定义字体工具条工具条布局及弹出窗口*/
		toolPopup = new PopupWindow(toolView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		fontView = this.getLayoutInflater().inflate(R.layout.tool_font, null);
		fontPopup = new PopupWindow(fontView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		extraPopup = new PopupWindow(extraView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        /*定义书签工具条布局及弹出窗口*/
		bookmarkView = this.getLayoutInflater().inflate(R.layout.tool_bookmark, null);
		bookmarkPopup = new PopupWindow(bookmarkView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        
        /*定义跳转工具条工具条布局及弹出窗口*/
		jumpView = this.getLayoutInflater().inflate(R.layout.tool_jump_to, null);
		jumpPopup = new PopupWindow(jumpView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        
        
        /*定义休眠定时器工具条布局及弹出窗口*/
		
		sleepView = this.getLayoutInflater().inflate(R.layout.tool_sleep, null);
		sleepPopup = new PopupWindow(sleepView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT); 
		prefs = this.getSharedPreferences("config", MODE_PRIVATE);
		prefsEditor = this.prefs.edit();
		// With no saved size, the font size falls back to margin, 45 on a 720-pixel-wide screen.
		fontSize = prefs.getInt("size", margin);
		loadLightSettings();
		bookPageCount = prefs.getLong(bookPath + "count", 1);
		
		windowParams = getWindow().getAttributes();
		// The saved level 0 to 10 becomes a window brightness by dividing by 10, with a floor of
		// 0.01. For example, level 5 gives 0.5 and level 0 gives 0.01.
		windowParams.screenBrightness = brightness/10f < 0.01f?0.01f:brightness/10f;
		getWindow().setAttributes(windowParams);

		/*载入电子书*/
        bookEngine = new BookEngine(screenWidth, pageHeight);
        bookEngine.setTextColor(Color.rgb(128,128,128));
        // The position is saved per book, so a book opened for the first time starts at offset 0.
        charOffset = prefs.getInt(bookPath + "begin", 0);
        try{
            // The order matters: open at the saved offset, set the size, draw, then read the page
            // text. If opening fails, a toast is shown and the screen keeps whatever the bitmap
            // holds.
            bookEngine.openBook(bookPath, charOffset);
            bookEngine.setTextSize(fontSize);
            bookEngine.drawPage(frontCanvas);
            pageText = bookEngine.getPageText();
        }catch (IOException e) {
        	Log.e("Reader", "打开电子书失败", e);
			Toast.makeText(this, "打开电子书失败", Toast.LENGTH_SHORT).show();
		}
        bookmarkDb = new BookmarkDbHelper(this);
        /*启动TTs引擎*/
        ttsManager = TtsManager.create(getApplicationContext(), new TtsListener(this));
                
        /*电话呼叫监听*/
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes are delivered to PhoneCallListener until onDestroy unregisters it.
        phoneListener = new PhoneCallListener(this);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        /*蓝牙设备控制监听*/
        HeadSetHelper.getInstance().setHeadSetListener(mediaListener);
    	// Headset button clicks go to mediaListener, which is set just before registering.
    	HeadSetHelper.getInstance().register(this); 
        
	}
	
    /**
     * Built when the activity is constructed, so it already exists when onCreate registers it.
     */
    MediaButtonListener mediaListener = new BluetoothListener(this);
    
	@Override
	protected void onDestroy() {
		
		// Speech stops first. Then the engine and page view are dropped and every listener set in
		// onCreate is removed.
		ttsManager.stop();
		bookEngine = null;
		
		pageView = null;
		
		// The reader closes: neither a call, a headset click nor its sleep timer may reach it.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		HeadSetHelper.getInstance().setHeadSetListener(null);
		if (sleepTimer != null) {
			sleepTimer.cancel();
		}
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);  
        ComponentName mDummyHeadsetReceiver = new ComponentName(this.getPackageName(),  
                MediaButtonReceiver.class.getName());  
          
        // Removes the media button receiver component for this package from the audio manager.
        am.unregisterMediaButtonEventReceiver(mDummyHeadsetReceiver);  
		 
		super.onDestroy();
		// finish is called after super.onDestroy.
		finish();

		
	}

	/**
	 * Redraws the current page on the front canvas, lays out again from the engine's begin
	 * position, stores the new offset and text, and draws the result on the back canvas. Callers
	 * set the begin and end positions first.
	 */
	public final void postInvalidateUI(){
    	
    	pageView.resetPage();
  
        bookEngine.drawPage(frontCanvas);

		try
    	{
    		bookEngine.loadPage();
			charOffset = bookEngine.getBeginPosition();
	        pageText = bookEngine.getPageText();
	        
    	}
		catch(IOException e)
    	{
    		Log.e("Reader", "postInvalidateUI->IOException error", e);
    	}
    	
	     bookEngine.drawPage(backCanvas);

    	
	     
        pageView.setBitmaps(frontBitmap, backBitmap);
		// postInvalidate may be called from any thread, which matters because nextPage can be
		// reached from speech callbacks.
		pageView.postInvalidate();
    }
    
    /**
     * Turns one page and returns its text for reading. It returns null on the last page, where
     * only a toast is shown and nothing is saved or redrawn.
     */
    public final String nextPage(){

		String textToRead = null;
		
		pageView.resetPage();
		
        bookEngine.drawPage(frontCanvas);

		try
    	{
			
        	bookEngine.nextPage();
			charOffset = bookEngine.getBeginPosition();
	        pageText = bookEngine.getPageText();
    	}
		catch(IOException e)
    	{
    		Log.e("Reader", "onTouch->nextPage error", e);
    	}
		
		if (bookEngine.isLastPage()) {
			Toast.makeText(appContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
		} else {
			
		     bookEngine.drawPage(backCanvas);
			 
		     pageView.setBitmaps(frontBitmap, backBitmap);
		     
		     // The new offset is committed at once, so reopening the book resumes on this page.
		     prefsEditor.putInt(bookPath + "begin", charOffset).commit();
		     // The begin and end positions both equal charOffset, so postInvalidateUI lays the
		     // page out from that character.
		     bookEngine.setBeginPosition(charOffset);
		     bookEngine.setEndPosition(charOffset);
		     this.postInvalidateUI();
		     
		     // The text is read after postInvalidateUI has laid the page out again.
		     textToRead = bookEngine.getPageText();

		}
		
	    return textToRead;

    	
    }
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event){

		// With no shortcut, back closes the menu if it shows and otherwise closes the reader.
		// Shortcut "ccc" always closes. Any other shortcut acts like none.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (shortcut == null) {
				if (menuShowing) {
					dismissPopups();
					Window myWindow = getWindow();
					myWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					menuShowing = false;
					menuPopup.dismiss();
				} else {
					this.finish();
				}
			}else if (shortcut.equals("ccc")) {
				this.finish();
			}else{			
				if (menuShowing) {
					Window myWindow = getWindow();
					myWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					menuShowing = false;
					menuPopup.dismiss();
					dismissPopups();
				} else {
					finish();
				}
				
			}
			// The back key is always consumed here.
			return true;
			
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	public boolean onKeyUp(final int keyCode, final KeyEvent event){
	
		
			// The menu key toggles the menu on release. All other keys go to the default handling.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				toggleMenu();
				return true;
			}
			
			return super.onKeyUp(keyCode, event);
	}

	protected void onPause(){
		
		super.onPause();
	}
	
	protected void onResume(){
		super.onResume();

	}

	/**
	 * fromUser is ignored, so setProgress calls made in code take these same paths.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		switch (seekBar.getId())
		{
		case R.id.seekBarFontSize:
    	 	try{
					// The bar position plus 45 is the text size. For example, position 15 gives
					// 60, which is saved as "size".
					fontSize = fontSizeBar.getProgress() + 45;
					prefsEditor.putInt("size", fontSize);
					prefsEditor.commit();
            }catch(Exception e){
                Log.e("Reader", "setSize-> Exception error", e);
            }
          	
            bookEngine.setTextSize(fontSize);
            // Setting begin and end to charOffset lays the page out again from the same first
            // character at the new size.
            bookEngine.setBeginPosition(charOffset);
            bookEngine.setEndPosition(charOffset);
            postInvalidateUI();
			
			break;
			
		case R.id.seekBarBrightness:
			
        	try{
                brightness = brightnessBar.getProgress();
                prefsEditor.putInt("light", brightness);
                // The night flag is written back unchanged from the value loaded by
                // loadLightSettings.
                if (nightMode){
                    prefsEditor.putBoolean("night", true);
                }else{
                    prefsEditor.putBoolean("night", false);
                }
            	prefsEditor.commit();
            }catch(Exception e){
                Log.e("Reader", "setLight-> Exception error", e);
            }
            
			windowParams.screenBrightness = brightness/10f < 0.01f?0.01f:brightness/10f;
			getWindow().setAttributes(windowParams);			
			
			
			break;
		
		case R.id.seekBarJumpTo:
			
			int percent = jumpBar.getProgress();
			progressText.setText(percent + "%");
			
	        // The percentage becomes a character offset. For example, 37 % of a 100,000-character
	        // book is offset 37,000.
	        charOffset = (bookEngine.getBookLength()) * percent / 100;
	        
	    	bookEngine.setBeginPosition(charOffset);
			bookEngine.setEndPosition(charOffset);
			
			// At 100 % the offset moves to the start of the last page, so a full page is shown
			// instead of the end of the text.
			if (percent == 100){
				try {
					bookEngine.lastPage();
					charOffset = bookEngine.getLastPageBegin();
					bookEngine.setBeginPosition(charOffset);
					bookEngine.setEndPosition(charOffset);
				} catch (IOException e) {
					Log.e("Reader", "onProgressChanged seekBar4-> IOException error", e);
				}				
			}
			// The jump is saved right away as the book's resume position.
			prefsEditor.putInt(bookPath + "begin", charOffset).commit();
						
			postInvalidateUI();
			break;
			
		case R.id.seekBarSleepTime:
			
			// Moving the bar only shows the chosen length. The timer reads the bar when the switch
			// is turned on.
			switch(sleepBar.getProgress()){
			
			case 0: Toast.makeText(appContext, "15分钟", Toast.LENGTH_SHORT).show();break;
			case 1: Toast.makeText(appContext, "30分钟", Toast.LENGTH_SHORT).show();break;
			case 2: Toast.makeText(appContext, "45分钟", Toast.LENGTH_SHORT).show();break;
			case 3: Toast.makeText(appContext, "60分钟", Toast.LENGTH_SHORT).show();break;
			}
			
			break;
		
		}
		
	}

	/**
	 * Nothing is needed when dragging starts, because onProgressChanged handles every change.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Nothing is needed when dragging stops either.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
