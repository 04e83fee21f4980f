/*
 * Writes the runtime section of a crash report from the JVM management beans, system properties
 * and Runtime figures. It adds the server's settings when a running server has registered a
 * supplier for them. The supplier is kept in one volatile static field that setSettings sets and
 * clears, so a report built on another thread sees the latest registration.
 */
package org.dravavex.server.diagnostics;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.time.Duration;
import java.util.function.Supplier;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;

import tools.jackson.databind.JsonNode;

/**
 * The runtime section of a crash report: JVM, operating system, memory, uptime and, while a
 * server runs, its global settings.
 */
@UtilityClass
public class RuntimeDiagnostics {

    private volatile @Nullable Supplier<? extends JsonNode> settings;

    /**
     * The running server hands in its settings here, and null when it stops.
     */
    public void setSettings(@Nullable Supplier<? extends JsonNode> source) {
        settings = source;
    }

    public void append(StringBuilder report) {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        Runtime memory = Runtime.getRuntime();
        report.append("\n# Runtime\n");
        report.append("Java: ").append(System.getProperty("java.version")).append(" (")
                .append(runtime.getVmVendor()).append(' ').append(runtime.getVmName()).append(")\n");
        report.append("OS: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
                .append(" (").append(System.getProperty("os.arch")).append(")\n");
        report.append("Processors: ").append(memory.availableProcessors()).append('\n');
        // Used memory is the total heap minus the free heap. All three figures are cut down to
        // whole mebibytes.
        report.append("Memory: ").append(mebibytes(memory.totalMemory() - memory.freeMemory())).append(" used, ")
                .append(mebibytes(memory.totalMemory())).append(" allocated, ")
                .append(mebibytes(memory.maxMemory())).append(" max\n");
        report.append("Uptime: ").append(Duration.ofMillis(runtime.getUptime())).append('\n');
        report.append("JVM arguments: ").append(String.join(" ", runtime.getInputArguments())).append('\n');
        // The field is read once into a local, so a concurrent setSettings(null) between the null
        // check and the get call cannot cause a null dereference.
        Supplier<? extends JsonNode> source = settings;
        if (source != null) {
            report.append("Settings: ").append(source.get()).append('\n');
        }
    }

    private String mebibytes(long bytes) {
        // Integer division drops the fraction; for example, 1,572,864 bytes is shown as 1 MiB.
        return bytes / (1024 * 1024) + " MiB";
    }
}
