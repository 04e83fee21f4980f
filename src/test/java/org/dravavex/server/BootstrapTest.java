/*
 * Drives Bootstrap.run end to end in a temporary folder. Console lines are fed through an input
 * stream, and each run is judged by its exit code, the log at logs/latest.log and the files it
 * leaves behind. The runs check three things: configuration written on a first start is read back
 * unchanged; a refused setting ends the start with code 1 before the config folder exists; and an
 * uncaught exception on a thread writes a crash report while the server keeps running.
 */
package org.dravavex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootstrapTest {

    @TempDir
    Path directory;

    /**
     * Starts the server from its folder, pointed at this machine on a free port, and types the
     * console lines.
     */
    static int start(Path directory, String console) {
        TestServers.layout(directory);
        // Layout comes before the run so that the folder is set up before Bootstrap reads it.
        return run(directory, console);
    }

    private static int run(Path directory, String console) {
        return Bootstrap.run(directory, new ByteArrayInputStream(console.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void firstStartWritesTheConfigurationAndASecondStartReadsItBackUnchanged() throws IOException {
        // The first run calls run rather than start, so no layout is applied beforehand. An exit
        // code of 0 is expected after stop.
        assertEquals(0, run(directory, "stop\n"));
        List<Path> files = List.of(directory.resolve("server.properties"), directory.resolve("config/cloudburst-global.yml"),
                directory.resolve("config/cloudburst-level-defaults.yml"));
        // The contents are captured as strings so the second start can be compared against them.
        // read turns IOException into an unchecked exception so it can be used inside a stream
        // map.
        List<String> first = files.stream().map(BootstrapTest::read).toList();
        assertTrue(Files.readString(directory.resolve("logs/latest.log")).contains("Server started"));

        assertEquals(0, start(directory, "stop\n"));
        // Equal lists mean the second start either rewrote none of the three files or rewrote them
        // with identical text.
        assertEquals(first, files.stream().map(BootstrapTest::read).toList());
    }

    @Test
    void aRefusedSettingStopsTheStartNamingTheFileTheSettingAndTheValue() throws IOException {
        // 70000 is above 65535, the largest TCP port, so the start must be refused.
        Files.writeString(directory.resolve("server.properties"), "server-port=70000\n");

        assertEquals(1, start(directory, "stop\n"));
        String log = Files.readString(directory.resolve("logs/latest.log"));
        // The expected form is the file path, a colon, the setting name, an equals sign, then the
        // value.
        assertTrue(log.contains(directory.resolve("server.properties") + ": server-port = 70000"), log);
        assertFalse(log.contains("Server started"));
        // A missing config folder shows that the refusal happens before any configuration file is
        // written.
        assertFalse(Files.exists(directory.resolve("config")));
    }

    @Test
    void anUncaughtExceptionOnAServerThreadWritesACrashReport() throws Exception {
        PipedOutputStream console = new PipedOutputStream();
        PipedInputStream input = new PipedInputStream(console);
        // The JVM-wide default handler is saved here and restored in finally, so whatever handler
        // the server installs does not outlive this test.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            TestServers.layout(directory);
        // The server runs on a common-pool thread. The piped console keeps it running until stop
        // is written.
        CompletableFuture<Integer> server = CompletableFuture.supplyAsync(() -> Bootstrap.run(directory, input));
            Path log = directory.resolve("logs/latest.log");
            // Polls every 20 ms until the log exists and shows the started message, so the failing
            // thread only starts once the server is up.
            while (!Files.exists(log) || !Files.readString(log).contains("Server started")) {
                Thread.sleep(20);
            }
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("tick failed");
            }, "Server thread");
            failing.start();
            // The uncaught handler runs on the failing thread before that thread ends, so once
            // join returns the report is expected to exist.
            failing.join();

            Path reports = directory.resolve("crash-reports");
            try (Stream<Path> files = Files.list(reports)) {
                // orElseThrow fails the test if the folder holds no report.
                Path report = files.findFirst().orElseThrow();
                assertTrue(report.getFileName().toString().matches("crash-.*-server\\.txt"));
                String text = Files.readString(report);
                assertTrue(text.contains("Thread: Server thread"));
                assertTrue(text.contains("IllegalStateException: tick failed"));
                assertTrue(text.contains("# Runtime") && text.contains("Settings: {"));
                assertTrue(text.contains("# Thread dump") && text.contains("\"main\""));
            }
            // Writing stop ends the console input, and get then waits for Bootstrap.run to return
            // 0.
            console.write("stop\n".getBytes(StandardCharsets.UTF_8));
            console.flush();
            assertEquals(0, server.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            // Wrapping the exception lets read fit the Function that stream map requires.
            throw new IllegalStateException(e);
        }
    }
}
