/*
 * Describes one listed file by name, size and path, uses its modification time as the display
 * date, and lets a list find an entry again by path.
 */
package com.priteren.pgw.screenshot.model;

import android.text.TextUtils;

import com.priteren.common_module.prefs.DateUtils;

import java.io.File;
import java.util.List;

public class ScreenshotModel {
    public String name;
    public long size;
    public String createDate;
    public String path;
    public int fileType;

    public ScreenshotModel() {
    }

    /**
     * lastModified is in milliseconds and is divided to whole seconds before formatting, so 12,345
     * ms becomes 12; a missing file gives 0.
     */
    public ScreenshotModel(String name, long size, String path) {
        this.name = name;
        this.size = size;
        this.path = path;
        // 列表显示的日期：文件的修改时间
        this.createDate = DateUtils.formatTime(new File(path).lastModified() / 1000, "yyyy-MM-dd HH:mm:ss");
    }


    /**
     * Leaves createDate null, so getCreateDate returns null for entries built this way.
     */
    public ScreenshotModel(String name, long size, String path, int fileType) {
        this.name = name;
        this.size = size;
        this.path = path;
        this.fileType = fileType;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public String getPath() {
        return path;
    }

    /**
     * Position of the entry with this path, or -1, so a row picked before the list was reloaded is
     * found again by its file.
     */
    public static int indexOfPath(List<ScreenshotModel> models, String path) {
        for (int i = 0; i < models.size(); i++) {
            // TextUtils.equals also matches two null paths, and if paths repeat the first match
            // wins.
            if (TextUtils.equals(models.get(i).getPath(), path)) {
                return i;
            }
        }
        return -1;
    }

    public int getFileType() {
        return this.fileType;
    }


    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the name, so two files with the same name in different
        // folders count as equal.
        if (o instanceof ScreenshotModel) {
            return name.equals(((ScreenshotModel) o).getName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "ScreenshotModel{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", createDate=" + createDate +
                ", path='" + path + '\'' +
                ", fileType='" + fileType + '\'' +
                '}';
    }


}
