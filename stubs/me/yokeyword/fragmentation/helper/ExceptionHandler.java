// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves here: back presses routed to fragments.
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
