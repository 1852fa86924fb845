/*
 * Plain holder for one status video: its path, name, checked flag, and the preformatted duration,
 * size and date strings that the list shows.
 */
package app.browser.lightweight.securebrowser.utils;

public class StatusVideo {

    private String videoFilePath;
    private String videoFileName;
    /**
     * A boxed Boolean, so it stays null until setVideoChecked is called; getImageChecked returns
     * this same field.
     */
    public Boolean isVideoChecked;
    private String duration,size,date;


    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public Boolean getImageChecked() {
        return isVideoChecked;
    }

    public void setVideoChecked(Boolean videoChecked) {
        isVideoChecked = videoChecked;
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
        return videoFileName;
    }

}
