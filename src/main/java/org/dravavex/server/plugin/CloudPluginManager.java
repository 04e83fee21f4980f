package org.dravavex.server.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import lombok.extern.log4j.Log4j2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.plugin.PluginConfiguration;
import org.dravavex.server.CloudServer;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.configuration.codec.ConfigurationResolvers;
import org.dravavex.server.configuration.file.YamlConfigurationLoader;
import org.dravavex.server.inject.provider.PathAsFileProvider;
import org.dravavex.server.plugin.util.CycleException;
import org.dravavex.server.plugin.util.GraphException;

/**
 * Loads the jars of the server's plugins folder at start. Each jar's {@code plugin.yml} gives the
 * plugin's name, version, main class and the plugins it depends on; the main classes are created in
 * dependency order, each through a child of the server's injector.
 */
@Log4j2
public class CloudPluginManager {

    /**
     * A plugin's name is its data folder's name.
     */
    private static final String NAME = "[A-Za-z0-9_-]+";

    private final CloudServer server;
    private final Path directory;
    /**
     * Reads and writes every plugin's configuration; its codecs find this server's levels by id,
     * block states by identifier and players by unique id or name.
     */
    private final ConfigurationLoader loader;
    /**
     * Keyed by plugin name in creation order, so close() closes the loaders in the order the
     * plugins were created. Holds only plugins whose creation succeeded.
     */
    private final Map<String, LoadedPlugin> plugins = new LinkedHashMap<>();

    public CloudPluginManager(CloudServer server, Path directory) {
        this.server = server;
        this.directory = directory;
        this.loader = new YamlConfigurationLoader(new ConfigurationResolvers(server::getLevel, BlockPalette.INSTANCE::getState,
                (UUID id) -> server.getOfflinePlayer(id), (String name) -> server.getOfflinePlayer(name)));
    }

    /**
     * Creates the plugin of every jar in the folder. A jar without a valid description, a plugin in
     * a dependency cycle or missing a dependency, and a plugin whose creation fails are logged and
     * skipped; the others load.
     */
    public void loadPlugins() {
        Map<String, Description> found = describe();
        for (Description description : order(found)) {
            create(description);
        }
    }

    /**
     * The configuration of the loaded plugin, or null when no plugin of the name is loaded.
     */
    public @Nullable PluginConfiguration getConfiguration(String plugin) {
        LoadedPlugin loaded = plugins.get(plugin);
        return loaded == null ? null : loaded.configuration();
    }

    /**
     * Closes the plugins' class loaders when the server stops.
     */
    public void close() {
        // A loader that fails to close is logged and the rest are still closed. The map is emptied
        // afterwards, so getConfiguration then returns null for every name.
        for (LoadedPlugin plugin : plugins.values()) {
            try {
                plugin.classLoader().close();
            } catch (IOException e) {
                log.error("Unable to close the jar of a plugin", e);
            }
        }
        plugins.clear();
    }

    private Map<String, Description> describe() {
        // Sorted by name, so plugins with no dependency between them are ordered alphabetically,
        // and the same way on every start.
        Map<String, Description> found = new TreeMap<>();
        // A missing plugins folder means no plugins, not an error.
        if (!Files.isDirectory(directory)) {
            return found;
        }
        List<Path> jars;
        try (Stream<Path> files = Files.list(directory)) {
            // Sorted by path, so when two jars name the same plugin, the one whose path sorts
            // first always wins.
            jars = files.filter(file -> file.getFileName().toString().endsWith(".jar")).sorted().toList();
        } catch (IOException e) {
            log.error("Unable to list the plugins in {}", directory, e);
            return found;
        }
        for (Path jar : jars) {
            try {
                Description description = Description.read(jar);
                // The first description of a name is kept; later jars with the same name are
                // logged and skipped.
                if (found.putIfAbsent(description.name(), description) != null) {
                    log.error("Skipping {}: plugin {} is already in {}", jar, description.name(), found.get(description.name()).jar());
                }
            } catch (IOException | IllegalArgumentException e) {
                // An unreadable jar or a bad plugin.yml skips only this jar, and only the message
                // is logged.
                log.error("Skipping {}: {}", jar, e.getMessage());
            }
        }
        return found;
    }

    /**
     * The plugins in an order where each comes after those it depends on, without the plugins whose
     * dependencies form a cycle or are missing, and those that depend on them.
     */
    private static List<Description> order(Map<String, Description> found) {
        List<Description> order = new ArrayList<>();
        Set<String> failed = new HashSet<>();
        // Names already marked failed are skipped. A plugin already in the order returns at once
        // from visit.
        for (String name : found.keySet()) {
            if (failed.contains(name)) {
                continue;
            }
            List<String> path = new ArrayList<>();
            try {
                // On failure, visit leaves path holding the chain from this root down to the
                // plugin whose dependency failed. For example, it holds [A, B] when A depends on B
                // and B depends on a missing C.
                visit(name, found, path, order, failed);
            } catch (GraphException e) {
                // Every plugin on the path depends on the one that failed.
                failed.addAll(path);
                log.error("Skipping plugins {}: {}", path, e.getMessage());
            }
        }
        return order;
    }

    private static void visit(String name, Map<String, Description> found, List<String> path, List<Description> order,
                              Set<String> failed) throws GraphException {
        // A name already on the path closes a cycle; a plugin that depends on itself gives "A ->
        // A".
        int cycle = path.indexOf(name);
        if (cycle >= 0) {
            throw new CycleException("they depend on each other: " + String.join(" -> ", path.subList(cycle, path.size())) + " -> " + name);
        }
        Description description = found.get(name);
        if (description == null || failed.contains(name)) {
            // path is never empty here: a root comes from found and isn't failed, so only a
            // dependency can reach this throw.
            throw new GraphException(path.getLast() + " depends on " + name + (description == null ? ", which is not installed" : ", which is skipped"));
        }
        // A dependency shared by several plugins is ordered once.
        if (order.contains(description)) {
            return;
        }
        path.add(name);
        for (String dependency : description.dependencies()) {
            visit(dependency, found, path, order, failed);
        }
        // Reached only when every dependency succeeded. A throw skips it, leaving path as the
        // failing chain that order() marks failed.
        path.removeLast();
        order.add(description);
    }

    private void create(Description description) {
        URLClassLoader classLoader = null;
        try {
            // Each plugin gets its own loader, whose parent is the server's class loader.
            classLoader = new URLClassLoader(new URL[]{description.jar().toUri().toURL()}, CloudPluginManager.class.getClassLoader()) {
                // The plugin's resources come from its own jar alone.
                @Override
                public URL getResource(String name) {
                    // Returns null when the jar lacks the resource, even if the server has one of
                    // the same name.
                    return findResource(name);
                }
            };
            // Initialising here runs the class's static initialisers inside the try, so their
            // errors are caught as LinkageError.
            Class<?> main = Class.forName(description.main(), true, classLoader);
            // The name pattern admits no '/' or '.', so the data folder is always a direct child
            // of the plugins folder.
            Path dataFolder = directory.resolve(description.name());
            CloudPluginConfiguration configuration = new CloudPluginConfiguration(loader, main, dataFolder);
            Logger logger = LogManager.getLogger(description.name());
            // The child injector gives this plugin its own configuration, data folder, File and
            // logger on top of the server's bindings.
            Injector injector = server.getInjector().createChildInjector(binder -> {
                binder.bind(PluginConfiguration.class).toInstance(configuration);
                binder.bind(Path.class).toInstance(dataFolder);
                binder.bind(File.class).toProvider(DataFolderFile.class);
                binder.bind(Logger.class).toInstance(logger);
            });
            // Constructs the main class and runs its injections; any exception from it skips the
            // plugin.
            injector.getInstance(main);
            // Recorded only after creation succeeded, so getConfiguration returns null for a
            // plugin that failed.
            plugins.put(description.name(), new LoadedPlugin(configuration, classLoader));
            log.info("Loaded plugin {} {}", description.name(), description.version());
        } catch (IOException | ReflectiveOperationException | RuntimeException | LinkageError e) {
            log.error("Unable to load plugin {} from {}", description.name(), description.jar(), e);
            // Closing the loader keeps a failed plugin's jar from staying open.
            if (classLoader != null) {
                try {
                    classLoader.close();
                } catch (IOException closing) {
                    e.addSuppressed(closing);
                }
            }
        }
    }

    /**
     * What a jar's {@code plugin.yml} says: the plugin's name, version and main class, and the names
     * of the plugins it depends on (its optional {@code dependencies} list).
     */
    private record Description(Path jar, String name, String version, String main, List<String> dependencies) {

        static Description read(Path jar) throws IOException {
            Configuration yml;
            // The jar is closed once plugin.yml is parsed; the fields are checked afterwards.
            try (JarFile file = new JarFile(jar.toFile())) {
                JarEntry entry = file.getJarEntry("plugin.yml");
                if (entry == null) {
                    throw new IllegalArgumentException("the jar holds no plugin.yml");
                }
                // Read as UTF-8 whatever the platform default is.
                try (Reader reader = new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8)) {
                    yml = new YamlConfigurationLoader().load(reader);
                }
            }
            String name = text(yml, "name");
            if (!name.matches(NAME)) {
                throw new IllegalArgumentException("plugin.yml: the name " + name + " isn't made of letters, digits, _ and -");
            }
            // A missing dependencies key means no dependencies. List elements become strings, and
            // names that aren't installed are caught only in order().
            if (!(yml.get("dependencies", List.of()) instanceof List<?> dependencies)) {
                throw new IllegalArgumentException("plugin.yml: dependencies must be a list of plugin names");
            }
            return new Description(jar, name, text(yml, "version"), text(yml, "main"),
                    dependencies.stream().map(String::valueOf).toList());
        }

        private static String text(Configuration yml, String key) {
            Object value = yml.get(key);
            // A number is accepted as text, so version 2 reads as "2". Any other type, or a
            // missing key, is rejected.
            if (value instanceof String || value instanceof Number) {
                return value.toString();
            }
            throw new IllegalArgumentException("plugin.yml has no " + key);
        }
    }

    /**
     * The class loader is kept so that close() can close it.
     */
    private record LoadedPlugin(PluginConfiguration configuration, URLClassLoader classLoader) {
    }

    /**
     * The plugin's data folder as a File, from its Path binding.
     */
    static final class DataFolderFile extends PathAsFileProvider {

        /**
         * Guice supplies the Path bound in the child injector that creates this provider, so the
         * File is the plugin's own data folder.
         */
        @Inject
        DataFolderFile(Provider<Path> path) {
            this.path = path;
        }
    }
}
