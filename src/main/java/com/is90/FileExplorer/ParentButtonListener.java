package com.is90.FileExplorer;

import android.view.View;
import android.widget.Toast;

import java.io.IOException;

/**
 * Moves up one folder and stops at the filesystem root "/".
 */
final class ParentButtonListener implements View.OnClickListener {
    final FileExplorerActivity activity;

    ParentButtonListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            // The canonical form makes "/" match even when currentDir holds relative or ".."
            // parts.
            String path = activity.currentDir.getCanonicalPath();
            if (!path.equals("/")) {
                activity.currentDir = activity.currentDir.getParentFile();
                activity.currentFiles = activity.currentDir.listFiles();
                activity.showFiles(activity.currentFiles);
                //记录当前打开的目录到配置文件
                activity.saveDefaultFolder(activity.currentDir.getPath());
            } else {
                Toast.makeText(activity, "没有再上一层的目录了。", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
