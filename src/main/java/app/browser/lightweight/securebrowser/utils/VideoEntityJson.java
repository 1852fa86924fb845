package app.browser.lightweight.securebrowser.utils;

/**
 * One entry of the "progressive" array of a Vimeo player config, filled by Gson. Other JSON
 * fields are not read.
 */
public class VideoEntityJson {

    public String url;
    private String quality;

    /**
     * The quality label, such as "720p".
     */
    public String getQuality() {
        return quality;
    }
}
