// Stand-in for Fetch 2 (com.tonyodev.fetch2core), which no registry serves here: real downloads through OkHttp.
package com.tonyodev.fetch2core;

/** Result callback; Fetch calls it on the main thread. */
public interface Func<R> {
    void call(R result);
}
