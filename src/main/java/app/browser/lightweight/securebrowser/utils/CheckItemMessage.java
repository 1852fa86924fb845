package app.browser.lightweight.securebrowser.utils;

/**
 * EventBus event carrying how many rows are selected.
 */
public class CheckItemMessage {

    private int number;

    public CheckItemMessage(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
