package app.browser.lightweight.securebrowser.utils;

/**
 * A search engine in the address bar's engine popup; icon is a drawable resource id.
 */
public class SearchEngineItem {

    private String title;
    private int icon;

    public SearchEngineItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
