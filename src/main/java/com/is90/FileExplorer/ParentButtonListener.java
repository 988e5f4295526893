package com.is90.FileExplorer;

import android.view.View;
import android.widget.Toast;

import java.io.File;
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
        // With no folder open (no storage mounted) there is nothing to go up from.
        if (activity.currentDir == null) {
            return;
        }
        try {
            // The canonical form makes "/" match even when currentDir holds relative or ".."
            // parts.
            String path = activity.currentDir.getCanonicalPath();
            // A parent that cannot be read, such as the folder above the storage root, lists as
            // null and counts as no upper folder.
            File[] files = path.equals("/") ? null : activity.currentDir.getParentFile().listFiles();
            if (files != null) {
                activity.currentDir = activity.currentDir.getParentFile();
                activity.currentFiles = files;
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
