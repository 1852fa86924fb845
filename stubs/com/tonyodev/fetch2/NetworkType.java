// Stand-in for Fetch 2 (com.tonyodev.fetch2), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2;

/** Only ALL (download on any connection) is offered, the one setting the app uses. */
public enum NetworkType {
    ALL
}
