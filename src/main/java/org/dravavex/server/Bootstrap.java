package org.dravavex.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.diagnostics.ServerExceptionHandler;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * Starts the server in the working directory, which is the server's folder.
 */
public final class Bootstrap {

    /**
     * Reads the bundled JSON data; it needs no running server.
     */
    public static final ObjectMapper JSON_MAPPER = JsonMapper.builder().build();

    private static final String LEVELS_FOLDER = "levels";

    private Bootstrap() {
    }

    public static void main(String[] args) {
        // An empty path resolves against the working directory, which is the server's folder.
        System.exit(run(Path.of("").toAbsolutePath(), System.in));
    }

    /**
     * Starts the server in the folder and runs it until the console reads {@code stop} or ends.
     *
     * @return the process exit code: 0 after a clean stop, 1 when the start was refused
     */
    static int run(Path directory, InputStream console) {
        ServerFileLayout layout = new ServerFileLayout(directory, directory.resolve(LEVELS_FOLDER));
        // Must be set before the reconfigure below, which reads the logging configuration again.
        System.setProperty("dravavex.latestLog", layout.latestLog().toString());
        LoggerContext.getContext(false).reconfigure();
        Logger log = LogManager.getLogger(Bootstrap.class);
        // Set after logging is ready, so an uncaught exception on any thread is written to the
        // crash reports folder.
        Thread.setDefaultUncaughtExceptionHandler(new ServerExceptionHandler(layout.crashReports()));

        CloudServer server;
        try {
            server = new CloudServer(layout, ServerConfigurations.load(layout));
            server.start();
        } catch (IllegalArgumentException | UncheckedIOException | ServerStartException e) {
            // A refused setting, or a level name that isn't a single folder name, is an illegal argument.
            log.error("Unable to start the server: {}", e.getMessage());
            return 1;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(console, StandardCharsets.UTF_8))) {
            String line;
            // A null line means the console input ended, which stops the server just as "stop"
            // does. Surrounding spaces are ignored, but case is kept.
            while ((line = reader.readLine()) != null && !line.strip().equals("stop")) {
                server.dispatchConsoleLine(line);
            }
        } catch (IOException e) {
            log.error("Console input failed", e);
        }
        // Reached after "stop", after the end of input and after a console read failure alike.
        server.shutdown();
        return 0;
    }
}
