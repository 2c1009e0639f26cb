package com.selrovio.backpackr.logger;

/**
 * A node in a log chain.
 */
public interface LogNode {
    /**
     * Handles one log entry; tr carries any exception tied to it.
     */
    public void println(int priority, String tag, String msg, Throwable tr);
}
