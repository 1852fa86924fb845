// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

/**
 * The state of one download. Fetch keeps its own record; listeners and callbacks get copies taken
 * when the event happened.
 */
public class Download implements Cloneable {
    final int id;
    final String url;
    final String file;
    final int group;
    final long created = System.currentTimeMillis();
    Status status = Status.QUEUED;
    long downloaded;
    long total = -1;

    Download(Request request) {
        id = request.getId();
        url = request.getUrl();
        file = request.getFile();
        group = request.getGroupId();
    }

    Download copy() {
        try {
            return (Download) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public Status getStatus() {
        return status;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /** Size in bytes, or -1 while the server has not said. */
    public long getTotal() {
        return total;
    }

    public long getCreated() {
        return created;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        if (total < 1) {
            return -1;
        }
        return downloaded >= total ? 100 : (int) (downloaded * 100 / total);
    }
}
