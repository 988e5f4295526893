/*
 * Lets the user browse storage folders, showing subfolders plus files whose names contain ".txt"
 * or ".epub", and import a chosen file as a row in the "localbook" table. The fields currentDir
 * and currentFiles are shared with the click listeners in this package. Every move to a new
 * folder, whether made here or by a listener, updates both fields, calls showFiles and saves the
 * folder path, so the next launch reopens that folder. The back key and the quit menu item both
 * lead to BookListActivity.
 */
package com.is90.FileExplorer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalratec.BookListActivity;
import com.Zalratec.db.LocalBookDbHelper;
import com.is90.Reader3.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileExplorerActivity extends Activity {
    private TextView pathText;
    private ListView fileList;
    private Button parentButton;
    /**
     * Package-visible so FileItemClickListener and ParentButtonListener can change the open
     * folder; currentFiles is read by list position, so its order must follow the rows that
     * showFiles builds.
     */
    File currentDir;
    File[] currentFiles;
    private LocalBookDbHelper dbHelper;
    private String pathColumn = "path";
    private String typeColumn = "type";

    /**
     * Returns the external storage root, or null when none is mounted. It is the starting folder
     * when none has been saved, and the target of the SD menu item.
     */
    public static String getSdCardPath() {
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (exist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * Writes the path under key "Name" in the preference file that onCreate reads at start-up;
     * commit writes before it returns.
     */
    void saveDefaultFolder(String path) {
        SharedPreferences.Editor editor = getSharedPreferences(
                "DefaultFolderName", MODE_PRIVATE).edit();
        editor.putString("Name", path);
        editor.commit();
    }

    void showFiles(File files[]) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        // Keeps folders and files whose lowercased name contains ".txt" or ".epub" anywhere, so
        // "Notes.TXT" and "a.epub.bak" both stay.
        List<File> fileList = new ArrayList<File>();
        for (File filei : files) {
            if (filei.isDirectory() || filei.getName().toLowerCase().contains(".txt") || filei.getName().toLowerCase().contains(".epub")) {
                fileList.add(filei);
            }
        }
        // Sorting comes before the rows are built, so row i and fileList element i are the same
        // file.
        Collections.sort(fileList, new FileNameComparator(this));
        for (File filei : fileList) {
            Map<String, Object> itemi = new HashMap<String, Object>();
            if (filei.isDirectory()) {
                itemi.put("icon", R.drawable.folder);
            } else {
                itemi.put("icon", R.drawable.file);
            }
            itemi.put("filename", filei.getName());
            Calendar cal = Calendar.getInstance();
            long time = filei.lastModified();
            cal.setTimeInMillis(time);
            // Uses the default locale's date-time format for the file's last-modified time.
            itemi.put("modify", DateFormat.getDateTimeInstance().format(cal.getTime()));
            items.add(itemi);
        }
        // The from-keys and to-ids pair by position: filename goes to file_name, icon to icon and
        // modify to file_modify.
        SimpleAdapter adapter = new SimpleAdapter(this, items,
                R.layout.list_item,
                new String[]{"filename", "icon", "modify"},
                new int[]{R.id.file_name, R.id.icon, R.id.file_modify}
        );
        this.fileList.setAdapter(adapter);
        //记录当前文件夹的所有文件列表
        fileList.toArray(this.currentFiles);
        // If getCanonicalPath throws, the error is printed and the path label keeps its old text.
        try {
            pathText.setText(currentDir.getCanonicalPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the extra "nol" = "l" and finishes this activity, so pressing back in the book list
     * does not come back here.
     */
    private void returnToBookList() {
        Toast.makeText(FileExplorerActivity.this, "返回书架", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setClass(FileExplorerActivity.this, BookListActivity.class);
        intent.putExtra("nol", "l");
        FileExplorerActivity.this.startActivity(intent);
        FileExplorerActivity.this.finish();
    }

    /**
     * A folder that does not exist, or cannot be read (listFiles gives null), is ignored, leaving
     * the shown list and the saved folder unchanged.
     */
    private void openDirectory(File file) {
        // listFiles is called before the exists check; it gives null both for a missing folder and
        // for one that cannot be read.
        File[] files = file.listFiles();
        if (file.exists() && files != null) {
            this.currentDir = file;
            this.currentFiles = files;
            showFiles(this.currentFiles);

            saveDefaultFolder(currentDir.getPath());
        }
    }

    /**
     * Adds one row holding the parent folder, the full path, type 1, now 0 and ready null. SQL and
     * other errors are logged, not thrown, and the database is closed even when f is null.
     */
    public final void insertBook(File f) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (f != null) {
            try {
                String parent = f.getParent();
                String path = f.toString();
                // Column names are joined into the text from fields, while the parent and path
                // values are bound through the placeholders.
                String insertSql = "insert into localbook (parent," + pathColumn + ", " + typeColumn + ",now,ready) values(?,?,1,0,null);";
                db.execSQL(insertSql, new Object[]{parent, path});
            } catch (android.database.SQLException sqlException) {
                Log.e("FileExplorerActivity", "insert sqlException error", sqlException);
            } catch (Exception e) {
                Log.e("FileExplorerActivity", "insert Exception error", e);
            }
        }
        db.close();
    }

    /**
     * Deletes every row whose path equals f.toString(); calling it before insertBook leaves one
     * row per path when a file is imported again.
     */
    public final void removeBook(File f) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String path = f.toString();
        String whereClause = "path=?";
        db.delete("localbook", whereClause, new String[]{path});
        db.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);

        this.fileList = (ListView) this.findViewById(R.id.files);
        this.pathText = (TextView) this.findViewById(R.id.tvpath);
        this.parentButton = (Button) this.findViewById(R.id.btnParent);

        SharedPreferences sharedPreferences = getSharedPreferences(
                "DefaultFolderName", MODE_PRIVATE);
        // Falls back to the SD root when no folder has been saved yet; with neither, none is opened.
        String dir = sharedPreferences.getString("Name", getSdCardPath());
        if (dir != null) {
            openDirectory(new File(dir));//当前要导入的图书的文件夹
        }

        // Created before the click listeners are attached, because item clicks call insertBook and
        // removeBook, which use it.
        dbHelper = new LocalBookDbHelper(this, "localbook");

        // 监听文件列表的点击事件
        this.fileList.setOnItemClickListener(new FileItemClickListener(this));

        // 监听返回按钮的事件
        this.parentButton.setOnClickListener(new ParentButtonListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.file_explorer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown;
        switch (keyCode) {
            // Consumes the back key and opens the book list instead of simply finishing.
            case KeyEvent.KEYCODE_BACK:
                isKeyDown = true;
                returnToBookList();
                break;
            default:
                isKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeyDown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false in every case, so the result is always false.
        boolean isOnOptionsItemSelected = false;
        String dir = "";
        switch (item.getItemId()) {
            case R.id.menu_fe_sd:
                dir = getSdCardPath();
                if (dir != null) {
                    openDirectory(new File(dir));
                }
                break;
            // Falls through to default, which only breaks.
            case R.id.menu_fe_quit:
                returnToBookList();
            default:
                break;
        }
        return isOnOptionsItemSelected;
    }

}
