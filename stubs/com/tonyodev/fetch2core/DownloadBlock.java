// Stand-in for Fetch 2 (com.tonyodev.fetch2core), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2core;

/** A part of a parallel download. This stand-in downloads each file in one piece, so it reports none. */
public interface DownloadBlock {
}
