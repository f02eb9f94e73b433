/*
 * Value holder for one row of a file list. The file, kind and item count are fixed at
 * construction; the downloaded flag is the only field that can change.
 */
package com.sm.drivesafe.model;

import java.io.File;

/**
 * One entry of a file list: the file, its kind ("directory" or "file"), its item count for a
 * folder, and whether it is selected (kept as downloaded).
 */
public class DownloadRecord {

    private File file;
    private String kind;
    private int itemCount;
    /**
     * Starts false; only setDownloaded changes it.
     */
    private boolean downloaded;

    public DownloadRecord(File file, String kind, int itemCount) {
        this.file = file;
        this.kind = kind;
        this.itemCount = itemCount;
    }

    /**
     * For plain files, which carry no item count, so the count becomes 0.
     */
    public DownloadRecord(File file, String kind) {
        this(file, kind, 0);
    }

    public File getFile() {
        return file;
    }

    public String getKind() {
        return kind;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
