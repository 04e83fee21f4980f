package org.dravavex.server;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.diagnostics.RuntimeDiagnostics;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * The running server: it owns the configuration and everything started from it.
 */
@Log4j2
public class CloudServer {

    @Getter
    private final ServerFileLayout layout;
    @Getter
    private final ServerConfigurations configurations;
    @Getter
    private CloudBlockRegistry blockRegistry;

    public CloudServer(ServerFileLayout layout, ServerConfigurations configurations) {
        this.layout = layout;
        this.configurations = configurations;
    }

    public void start() {
        RuntimeDiagnostics.setSettings(configurations::diagnosticSettings);
        blockRegistry = new CloudBlockRegistry();
        CloudItemRegistry items = CloudItemRegistry.get();
        log.info("Loaded {} block types with {} states and {} block items", BlockTypes.values().size(),
                BlockPalette.INSTANCE.size(), items.getBlockItemCount());
        log.info("Server started in {}", layout.directory());
    }

    /**
     * Runs one line typed at the console.
     */
    public void dispatchConsoleLine(String line) {
        if (!line.isBlank()) {
            log.info("Unknown command: {}", line.strip());
        }
    }

    public void shutdown() {
        log.info("Stopping the server");
        RuntimeDiagnostics.setSettings(null);
    }
}
