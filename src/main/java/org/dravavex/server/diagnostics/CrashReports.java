/*
 * Builds a plain-text crash report for a thread's failure and writes it into a directory,
 * returning the new file's path. The report has the time, the thread name and the stack trace. It
 * then passes the report to RuntimeDiagnostics.append and adds a thread dump. The text is written
 * through AtomicFiles.
 */
package org.dravavex.server.diagnostics;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import lombok.experimental.UtilityClass;

import org.dravavex.server.persistence.AtomicFiles;

@UtilityClass
public class CrashReports {

    /**
     * Second-resolution timestamp for file names, always formatted in UTC whatever the host zone.
     */
    private final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss").withZone(ZoneOffset.UTC);

    public Path write(Path directory, Thread thread, Throwable error) throws IOException {
        // One instant serves both the header and the file name, so the two always agree.
        Instant timestamp = Instant.now();
        StringWriter stacktrace = new StringWriter();
        error.printStackTrace(new PrintWriter(stacktrace));

        StringBuilder report = new StringBuilder("# Crash report\n");
        report.append("Time: ").append(timestamp).append('\n');
        report.append("Thread: ").append(thread.getName()).append('\n');
        report.append("\n# Failure\n").append(stacktrace);

        RuntimeDiagnostics.append(report);
        report.append("\n# Thread dump\n").append(ThreadDump.capture());

        // The random UUID keeps names distinct when two crashes share the same second.
        Path crashReport = directory.resolve("crash-" + FILE_TIME.format(timestamp) + "-" + UUID.randomUUID() + "-server.txt");
        AtomicFiles.write(crashReport, report.toString());
        return crashReport;
    }
}
