// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

/** Why a download failed, or why an enqueue was refused. */
public enum Error {
    NONE, UNKNOWN, REQUEST_WITH_ID_ALREADY_EXIST, HTTP_NOT_FOUND, UNKNOWN_HOST, CONNECTION_TIMED_OUT
}
