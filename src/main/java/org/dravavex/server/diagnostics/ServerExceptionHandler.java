/*
 * Uncaught-exception handler that logs the failure and then tries to save a crash report into the
 * configured directory. A failure while writing the report is only logged, so the handler itself
 * does not throw. The static dispatch routes an error to whatever default handler is installed, or
 * logs it when none is set.
 */
package org.dravavex.server.diagnostics;

import java.nio.file.Path;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ServerExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Path reports;

    public ServerExceptionHandler(Path reports) {
        this.reports = Objects.requireNonNull(reports, "reports");
    }

    public static void dispatch(Thread thread, Throwable error) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(thread, error);
        } else {
            log.error("Uncaught exception in thread {}", thread.getName(), error);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logged before the report is written, so the stack trace survives even if writing fails.
        log.error("Uncaught exception in thread {}", thread.getName(), throwable);
        try {
            Path report = CrashReports.write(this.reports, thread, throwable);
            log.error("Crash report saved to {}", report);
        } catch (Exception failure) {
            log.error("Unable to write crash report in {}", this.reports, failure);
        }
    }
}
