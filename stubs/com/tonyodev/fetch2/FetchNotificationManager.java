// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

/** Shows the state of downloads as notifications. */
public interface FetchNotificationManager {
    /** Called on the main thread after each event of a download. */
    void postDownloadUpdate(Download download);

    /** The Fetch whose downloads these notifications show. */
    Fetch getFetchInstanceForNamespace(String namespace);
}
