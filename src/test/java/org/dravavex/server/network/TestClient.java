/*
 * Runs the game client on its own thread against a started server's loopback port, feeding it
 * commands through a pipe and splitting everything it prints into lines on a queue. Tests send
 * commands and await a line by prefix; await moves lines from the queue into a history that line
 * and count search, so those two see only lines that some await has already passed. Closing sends
 * quit and waits for the client thread to finish.
 */
package org.dravavex.server.network;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.dravavex.client.GameClient;
import org.dravavex.server.CloudServer;

/**
 * The stand-in client connected to a started server, run on its own thread with its input lines
 * and printed lines in the test's hands.
 */
public final class TestClient implements AutoCloseable {

    /**
     * Writes into the pipe the client reads its commands from; autoflush makes each println reach
     * the client at once.
     */
    private final PrintWriter input;
    /**
     * Filled by the client's output and drained by await.
     */
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();
    /**
     * Every line await has taken from the queue, in order of arrival.
     */
    private final List<String> read = new ArrayList<>();
    /**
     * Completes when the client's run returns, or exceptionally if it throws.
     */
    private final CompletableFuture<Void> done;

    public TestClient(CloudServer server) {
        PipedOutputStream lines = new PipedOutputStream();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new PipedInputStream(lines), StandardCharsets.UTF_8));
            input = new PrintWriter(lines, true, StandardCharsets.UTF_8);
            PrintStream output = new PrintStream(new OutputStream() {
                private final ByteArrayOutputStream line = new ByteArrayOutputStream();

                // A line is queued only when its newline arrives, so trailing text without one is
                // never seen; the method is synchronized because the line buffer is shared.
                @Override
                public synchronized void write(int b) {
                    if (b == '\n') {
                        printed.add(line.toString(StandardCharsets.UTF_8));
                        line.reset();
                    } else {
                        line.write(b);
                    }
                }
            }, true, StandardCharsets.UTF_8);
            String host = InetAddress.getLoopbackAddress().getHostAddress();
            int port = server.getConfigurations().getServerPort();
            done = new CompletableFuture<>();
            // Failures are kept in the future so that close reports them through join.
            new Thread(() -> {
                try {
                    GameClient.run(host, port, reader, output);
                    done.complete(null);
                } catch (IOException | RuntimeException e) {
                    done.completeExceptionally(e);
                }
            }, "Client").start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void send(String line) {
        input.println(line);
    }

    /**
     * The next printed line that starts with the prefix; the lines before it are kept for
     * {@link #count}.
     */
    public String await(String prefix) {
        try {
            while (true) {
                // The 30-second limit applies to each line and restarts with every line, so the
                // total wait may be longer.
                String line = printed.poll(30, TimeUnit.SECONDS);
                if (line == null) {
                    // The message shows up to the last ten lines read, to show what arrived
                    // instead.
                    throw new AssertionError("Timed out waiting for " + prefix + " after "
                            + read.subList(Math.max(0, read.size() - 10), read.size()));
                }
                read.add(line);
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    /**
     * The first line read so far that starts with the prefix.
     */
    public String line(String prefix) {
        return read.stream().filter(line -> line.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("No " + prefix + " in " + read));
    }

    /**
     * How many of the lines read so far start with the prefix.
     */
    public long count(String prefix) {
        return read.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Override
    public void close() {
        // The client ends on quit, which lets its thread complete the future.
        send("quit");
        // join rethrows a client failure, or a timeout after 30 seconds, wrapped in a
        // CompletionException.
        done.orTimeout(30, TimeUnit.SECONDS).join();
        input.close();
    }
}
