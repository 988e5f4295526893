/*
 * Sort order that showFiles applies before it builds list rows, so row positions match
 * currentFiles.
 */
package com.is90.FileExplorer;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files: folders before files, then by name in any case.
 */
final class FileNameComparator implements Comparator<File> {
    final FileExplorerActivity activity;

    FileNameComparator(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(File file1, File file2) {
        int sort;
        // The exclusive-or is true only when exactly one of the two is a folder; the folder gets
        // -1, so "a" (folder) precedes "b.txt".
        if (file1.isDirectory() ^ file2.isDirectory()) {//一个是文件，一个是文件夹
            sort = !file1.isDirectory() ? 1 : -1;
        } else {//同是文件或同是文件夹
            // Both are folders or both are files, so the lowercased names decide.
            sort = file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        }
        return sort;
    }

}
