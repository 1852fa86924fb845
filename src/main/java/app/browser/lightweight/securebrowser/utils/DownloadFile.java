/*
 * Stores one download as a LitePal row, with each field except checked saved as a column. id is
 * the row key and has no setter. taskId is a separate number that links the row to its running
 * task. status and savedSize change as the download moves on.
 */
package app.browser.lightweight.securebrowser.utils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * One FileDownloader task, saved to the public Download folder under fileName. status: 0 pending,
 * 1 downloading, 2 completed, 3 paused, 4 failed. checked marks a selected row and is not stored.
 */
public class DownloadFile extends LitePalSupport {

    private long id;
    /**
     * Kept apart from id, so a row can be found from a task callback without knowing its database
     * key.
     */
    private int taskId;
    private String fileName;
    private String fileType;
    private String mimeType;
    private String url;
    private int status;
    /**
     * Both sizes are long because an int tops out at 2,147,483,647 bytes, about 2 GB, and a larger
     * file would overflow it.
     */
    private long fileSize;
    private long savedSize;
    private Date downloadDate;
    /**
     * Ignored by LitePal, so every row loaded from the database starts with checked as false.
     */
    @Column(ignore = true)
    private boolean checked;

    public long getId() {
        return id;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getSavedSize() {
        return savedSize;
    }

    public void setSavedSize(long savedSize) {
        this.savedSize = savedSize;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
