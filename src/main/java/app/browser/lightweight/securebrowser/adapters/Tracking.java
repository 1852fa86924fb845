/*
 * Declares a start and stop pair that implementing classes provide.
 */
package app.browser.lightweight.securebrowser.adapters;

public interface Tracking {

    void startTracking();
    void stopTracking();

}
