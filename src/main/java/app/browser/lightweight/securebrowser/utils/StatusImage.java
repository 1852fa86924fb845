package app.browser.lightweight.securebrowser.utils;

/**
 * Holds one status image and the text shown for it; the fragment sets every field.
 */
public class StatusImage {

    private String imageFilePath;
    private String imageFileName;
    /**
     * Boolean, so it stays null until setImageChecked is called.
     */
    public Boolean isImageChecked;
    private String duration,size,date;


    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImageChecked(Boolean imageChecked) {
        isImageChecked = imageChecked;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * Same as getImageFileName.
     */
    public String getVideoFileName() {
        return imageFileName;
    }

}
