/*
 * Maps a server root directory and a separate levels directory to the fixed locations of
 * configuration, access-list, log, plugin and per-level files. Every accessor resolves a constant
 * relative path against one of the two roots, and level-based paths first pass through a check
 * that confines the level name to a single folder directly under the levels directory.
 */
package org.dravavex.server;

import java.nio.file.Path;
import java.util.Objects;

public record ServerFileLayout(Path directory, Path levelsDirectory) {

    /**
     * Both roots are required, so no accessor can resolve against null.
     */
    public ServerFileLayout {
        Objects.requireNonNull(directory, "directory");
        Objects.requireNonNull(levelsDirectory, "levelsDirectory");
    }

    public Path properties() {
        return directory.resolve("server.properties");
    }

    public Path global() {
        return directory.resolve("config/cloudburst-global.yml");
    }

    public Path levelDefaults() {
        return directory.resolve("config/cloudburst-level-defaults.yml");
    }

    public Path level(String name) {
        return levelDirectory(name).resolve("cloudburst-level.yml");
    }

    public Path playerData(String primaryLevel) {
        return levelDirectory(primaryLevel).resolve("playerdata");
    }

    public Path savedData(String primaryLevel) {
        return levelDirectory(primaryLevel).resolve("data");
    }

    public Path userCache() {
        return directory.resolve("usercache.json");
    }

    public Path operators() {
        return directory.resolve("ops.json");
    }

    public Path whitelist() {
        return directory.resolve("whitelist.json");
    }

    public Path playerBans() {
        return directory.resolve("banned-players.json");
    }

    public Path ipBans() {
        return directory.resolve("banned-ips.json");
    }

    public Path latestLog() {
        return directory.resolve("logs/latest.log");
    }

    public Path resourcePacks() {
        return directory.resolve("resource_packs");
    }

    public Path plugins() {
        return directory.resolve("plugins");
    }

    public Path crashReports() {
        return directory.resolve("crash-reports");
    }

    /**
     * Accepts only a non-blank, relative, one-segment name whose normalized folder has the
     * absolute levels root as its parent: "world" passes, while "a/b" (two segments), ".."
     * (normalizes above the root) or "." (normalizes onto the root) throw
     * IllegalArgumentException.
     */
    private Path levelDirectory(String name) {
        Objects.requireNonNull(name, "name");
        Path id = Path.of(name);
        Path root = levelsDirectory.toAbsolutePath().normalize();
        Path folder = root.resolve(name).normalize();
        if (!name.isBlank() && !id.isAbsolute() && id.getNameCount() == 1 && root.equals(folder.getParent())) {
            return folder;
        }
        throw new IllegalArgumentException("Level ID must be a single directory name: " + name);
    }
}
