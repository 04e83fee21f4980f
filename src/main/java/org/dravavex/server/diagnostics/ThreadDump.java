/*
 * Builds a text dump of every live thread from the thread management bean. Each thread gets a
 * header line, then its stack frames, then a blank line.
 */
package org.dravavex.server.diagnostics;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import lombok.experimental.UtilityClass;

/**
 * Text dump of every live thread, with its state, held locks and full stack.
 */
@UtilityClass
public class ThreadDump {

    public String capture() {
        StringBuilder dump = new StringBuilder();
        // Both flags ask for locked monitors and synchronizers; the bean throws when the JVM
        // cannot report them.
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            dump.append('"').append(info.getThreadName()).append("\" #").append(info.getThreadId())
                    .append(info.isDaemon() ? " daemon" : "").append(' ').append(info.getThreadState());
            // The lock and its owner are null when there is none, so each is written only when
            // present.
            if (info.getLockName() != null) {
                dump.append(" on ").append(info.getLockName());
            }
            if (info.getLockOwnerName() != null) {
                dump.append(" owned by \"").append(info.getLockOwnerName()).append('"');
            }
            dump.append('\n');
            for (StackTraceElement element : info.getStackTrace()) {
                dump.append("\tat ").append(element).append('\n');
            }
            dump.append('\n');
        }
        return dump.toString();
    }
}
