/*
 * Handles a tap on a row of the file list, finding the tapped entry by its position in
 * activity.currentFiles. A ".txt"-style file is imported into the book table at once. An ".epub"
 * file is first converted to a text file, and that text file is imported instead. A folder that
 * can be listed and is not empty becomes the open folder.
 */
package com.is90.FileExplorer;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.is90.convert.EpubActivity;

import java.io.File;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileExplorerActivity activity;

    FileItemClickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position,
                                  long id) {
        if (activity.currentFiles[position].isFile()) {//选中的一项是文件
            File file = activity.currentFiles[position];
            String fileName = file.getName();
            if (fileName.toLowerCase().contains(".epub")) {
                String inputFilePath = file.getPath();
                String outputPath = FileExplorerActivity.getSdCardPath() + EpubActivity.outputFolder;
                // The name is known to contain ".epub", so lastIndexOf finds a dot; for
                // "book.epub" the result is outputPath plus "book.txt".
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                String outputFilePath = outputPath + (baseName + ".txt");
                Log.i("ANYKEY", outputFilePath);
                File outputFile = new File(outputFilePath);
                EpubActivity epubActivity = new EpubActivity(activity);
                epubActivity.convert(inputFilePath, outputPath);
                // The converted text file is registered, not the epub; removing first keeps one
                // row for that path.
                activity.removeBook(outputFile);
                activity.insertBook(outputFile);
            } else {
                activity.removeBook(file);
                activity.insertBook(file);
                Toast.makeText(activity, "已导入：" + activity.currentFiles[position].getName(), Toast.LENGTH_LONG).show();
            }
        } else {
            File[] files = activity.currentFiles[position].listFiles();
            //检查文件夹不为空，并检查是否可读
            if (files == null || files.length == 0) {
                Toast.makeText(activity, "此文件夹内没有文件。", Toast.LENGTH_LONG).show();
            } else {
                //进入下一层文件夹
                activity.currentDir = activity.currentFiles[position];
                activity.currentFiles = files;
                activity.showFiles(activity.currentFiles);

                // Saved so the next launch opens this folder.
                activity.saveDefaultFolder(activity.currentDir.getPath());
            }
        }
    }

}
