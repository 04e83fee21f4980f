package org.dravavex.server;

/**
 * Represents a thread that can be interrupted in some way. This does not necessarily mean a thread.interrupt() is performed but some sort of interrupt is called on
 * the thread to stop its task.
 */
public interface InterruptibleThread {
}
