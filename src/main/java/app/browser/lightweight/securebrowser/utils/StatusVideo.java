package app.browser.lightweight.securebrowser.utils;

/**
 * Holds one status video and the text shown for it; the fragment sets every field.
 */
public class StatusVideo {

    private String videoFilePath;
    /**
     * Holds the video file name despite its name; set and read through the video name methods.
     */
    private String imgFileName;
    /**
     * Boolean, so it stays null until setVideoChecked is called.
     */
    public Boolean isImageChecked;
    private String duration,size,date;


    public void setVideoFileName(String videoFileName) {
        this.imgFileName = videoFileName;
    }

    public Boolean getImageChecked() {
        return isImageChecked;
    }

    public void setVideoChecked(Boolean videoChecked) {
        isImageChecked = videoChecked;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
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

    public String getVideoFileName() {
        return imgFileName;
    }

}
