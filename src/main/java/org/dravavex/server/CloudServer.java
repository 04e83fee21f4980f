package org.dravavex.server;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import com.google.inject.Guice;
import com.google.inject.Injector;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.Server;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.level.Difficulty;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.util.PlayerDataSerializer;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.command.CommandRegistry;
import org.dravavex.server.command.ConsoleCommandSender;
import org.dravavex.server.configuration.GlobalConfiguration;
import org.dravavex.server.configuration.LevelConfiguration;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.CloudLevelManager;
import org.dravavex.server.map.CloudMapManager;
import org.dravavex.server.diagnostics.RuntimeDiagnostics;
import org.dravavex.server.event.CloudEventManager;
import org.dravavex.server.network.CloudNetworkListener;
import org.dravavex.server.player.CloudOfflinePlayer;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.player.DefaultPlayerDataSerializer;
import org.dravavex.server.player.IpBanList;
import org.dravavex.server.player.ServerOpList;
import org.dravavex.server.player.UserBanList;
import org.dravavex.server.player.UserProfileCache;
import org.dravavex.server.player.UserWhiteList;
import org.dravavex.server.plugin.CloudPluginManager;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

import tools.jackson.core.JacksonException;
import tools.jackson.core.TokenStreamLocation;

/**
 * The running server: it owns the configuration and everything started from it.
 */
@Log4j2
public class CloudServer implements Server {

    @Getter
    private final ServerFileLayout layout;
    @Getter
    private final ServerConfigurations configurations;
    @Getter
    private CloudBlockRegistry blockRegistry;
    @Getter
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender(this);
    @Getter
    private CommandRegistry commandRegistry;
    @Getter
    private UserProfileCache userCache;
    @Getter
    private ServerOpList operators;
    @Getter
    private UserWhiteList whitelist;
    @Getter
    private UserBanList playerBanList;
    @Getter
    private IpBanList ipBanList;
    private CloudLevelManager levelManager;
    private CloudMapManager maps;
    /**
     * The players' saved data, kept with the default level.
     */
    @Getter
    private final PlayerDataSerializer playerDataSerializer;
    /**
     * Null until the listener opens, and null again once shutdown has closed it.
     */
    private @Nullable CloudNetworkListener network;
    @Getter
    private CloudPluginManager pluginManager;
    @Getter
    private final CloudEventManager eventManager = new CloudEventManager();
    /**
     * Any thread can add to the queue; only the tick thread takes from it.
     */
    private final BlockingQueue<Runnable> serverTasks = new LinkedBlockingQueue<>();
    /**
     * Volatile so that other threads see shutdown clear it, and from then on run their tasks
     * inline instead of queuing them.
     */
    private volatile @Nullable TickThread tickThread;
    /**
     * The ticks the server has run since it started.
     */
    @Getter
    private volatile int tick;
    /**
     * Binds the server; levels and plugins are made by its child injectors.
     */
    @Getter
    private final Injector injector;

    public CloudServer(ServerFileLayout layout, ServerConfigurations configurations) {
        this.layout = layout;
        this.configurations = configurations;
        this.playerDataSerializer = new DefaultPlayerDataSerializer(layout.playerData(configurations.getDefaultLevel()));
        // Binds this instance under both the concrete type and the API type, so either can be
        // injected.
        this.injector = Guice.createInjector(binder -> {
            binder.bind(CloudServer.class).toInstance(this);
            binder.bind(Server.class).toInstance(this);
        });
    }

    public void start() {
        // A supplier, so diagnostics read the settings as they are after each reload.
        RuntimeDiagnostics.setSettings(configurations::diagnosticSettings);
        blockRegistry = new CloudBlockRegistry();
        CloudItemRegistry items = CloudItemRegistry.get();
        log.info("Loaded {} block types with {} states and {} block items", BlockTypes.values().size(),
                BlockPalette.INSTANCE.size(), items.getBlockItemCount());
        openPlayerLists();
        // Comes after the player lists, because a failing level closes the user cache opened
        // above.
        openLevels();
        // Set only after the levels open; shutdown saves the maps only when this field is set.
        maps = new CloudMapManager(this, layout.savedData(configurations.getDefaultLevel()));
        commandRegistry = CommandRegistry.withDefaults();
        pluginManager = new CloudPluginManager(this, layout.plugins());
        pluginManager.loadPlugins();
        // Starts only after the levels and maps exist, because every tick uses both.
        TickThread thread = new TickThread();
        // Stored before start(), so a task queued from here on reaches this thread.
        tickThread = thread;
        thread.start();
        try {
            network = new CloudNetworkListener(this);
        } catch (ServerStartException e) {
            // The tick thread is already running, so it must be stopped here. Bootstrap returns 1
            // on this exception without calling shutdown.
            shutdown();
            throw e;
        }
        log.info("Server started in {}", layout.directory());
    }

    /**
     * Runs one line typed at the console.
     */
    public void dispatchConsoleLine(String line) {
        // Runs between ticks, never alongside one, and the console waits until the command has
        // finished.
        runOnServerThread(() -> commandRegistry.dispatch(consoleSender, line));
    }

    /**
     * Runs the task on the server thread between two ticks and waits for it; on the server thread
     * itself, or while no tick loop runs, it runs at once. A task's failure is thrown to the caller.
     */
    public void runOnServerThread(Runnable task) {
        // Read once, because shutdown can clear the field while this method runs.
        TickThread thread = tickThread;
        // On the server thread itself the task runs inline; queuing it there would wait on a task
        // the thread could never reach.
        if (thread == null || Thread.currentThread() == thread) {
            task.run();
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        serverTasks.add(() -> {
            // A failing task fails for its caller; the server thread goes on ticking.
            try {
                task.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        while (true) {
            try {
                // Waits in one-second steps, so a dead server thread is noticed instead of
                // blocking forever.
                done.get(1, TimeUnit.SECONDS);
                return;
            } catch (TimeoutException e) {
                if (!thread.isAlive()) {
                    log.error("The server thread has stopped; the task was not run");
                    return;
                }
            } catch (ExecutionException e) {
                // Unchecked causes are rethrown unchanged; any other cause is wrapped.
                if (e.getCause() instanceof RuntimeException failure) {
                    throw failure;
                }
                if (e.getCause() instanceof Error failure) {
                    throw failure;
                }
                throw new IllegalStateException(e.getCause());
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller. The task stays queued and may still run
                // later.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Closes the connections first, so their players leave and are saved while the server thread
     * still runs; then the players who joined without one leave too.
     */
    public void shutdown() {
        log.info("Stopping the server");
        if (network != null) {
            network.close();
            network = null;
        }
        if (levelManager != null) {
            // Players live in the levels, so there is no one to quit before the levels have
            // opened.
            runOnServerThread(() -> getOnlinePlayers().values().forEach(CloudPlayer::quit));
        }
        TickThread thread = tickThread;
        // Cleared before the join, so later runOnServerThread calls run inline instead of queuing
        // to a stopping thread.
        tickThread = null;
        if (thread != null) {
            // The thread finishes its current tick, then drains the queue once more and ends.
            thread.running = false;
            try {
                // Maps and levels are saved only after the tick thread has stopped using them.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (maps != null) {
            maps.save();
        }
        if (levelManager != null) {
            levelManager.close();
        }
        if (pluginManager != null) {
            pluginManager.close();
        }
        RuntimeDiagnostics.setSettings(null);
        // A failure to save the cache is logged, not thrown.
        closeUserCache();
    }

    /**
     * A name missing from the user cache is looked up in the ban list, so a banned player whose
     * cache entry has expired can still be named; it is taken only when one ban carries the name.
     */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Optional<UUID> cached = userCache.find(name);
        if (cached.isPresent()) {
            return getOfflinePlayer(cached.get());
        }
        Set<UUID> banned = playerBanList.findIdentities(name);
        // Zero matching bans, or two or more, pick no one.
        if (banned.size() == 1) {
            return getOfflinePlayer(banned.iterator().next());
        }
        // With no id known, the offline player carries only the name.
        return new CloudOfflinePlayer(this, null, name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        // Tries the cache first, then the ban list; the name is null when neither knows the id.
        String name = userCache.find(uuid).map(UserProfileCache.CachedProfile::name)
                .or(() -> playerBanList.findName(uuid))
                .orElse(null);
        return new CloudOfflinePlayer(this, uuid, name);
    }

    /**
     * Reloads the configuration, then gives the open levels their time rate from the level settings.
     */
    @Override
    public void reload() {
        configurations.reload();
        // The configuration reloads on the caller's thread, but the clock rates change on the
        // server thread, between ticks.
        runOnServerThread(() -> getLevels().forEach(level ->
                level.getClock().setRate(configurations.getLevelConfiguration(level.getId()).getTimeRate())));
    }

    @Override
    public void setMotd(String motd) {
        configurations.setMotd(motd);
    }

    @Override
    public void setSubMotd(String subMotd) {
        configurations.setSubMotd(subMotd);
    }

    @Override
    public void setWhitelist(boolean whitelist) {
        configurations.setWhitelist(whitelist);
    }

    @Override
    public void setGamemode(GameMode gameMode) {
        configurations.setGamemode(gameMode);
    }

    @Override
    public void setDifficulty(Difficulty difficulty) {
        configurations.setDifficulty(difficulty);
    }

    /**
     * The maps, kept in the default level's data folder; they are saved with the levels.
     */
    @Override
    public CloudMapManager maps() {
        return maps;
    }

    /**
     * The players in every level that are still online, by their account id.
     */
    @Override
    public Map<UUID, CloudPlayer> getOnlinePlayers() {
        // A new map on each call, in level order, so callers can change it freely. It is empty
        // before the levels open.
        Map<UUID, CloudPlayer> players = new LinkedHashMap<>();
        if (levelManager != null) {
            levelManager.getLevels().forEach(level -> level.getPlayers().forEach((uuid, player) -> {
                if (player.isOnline()) {
                    players.put(uuid, player);
                }
            }));
        }
        return players;
    }

    /**
     * Opens every configured level; a level that cannot be opened stops the start, and the player
     * lists opened before it are closed again.
     */
    private void openLevels() {
        levelManager = new CloudLevelManager(this);
        try {
            levelManager.open();
        } catch (ServerStartException e) {
            // Nulled so that shutdown and getOnlinePlayers treat the server as having no levels.
            levelManager = null;
            closeUserCache();
            throw e;
        }
    }

    /**
     * The level settings every level starts from.
     */
    public LevelConfiguration getLevelDefaults() {
        return configurations.getLevelDefaults();
    }

    /**
     * The level with the folder name, if it is open.
     */
    public @Nullable CloudLevel getLevel(String id) {
        return levelManager.getLevel(id);
    }

    /**
     * The open level whose stored name is the given one.
     */
    public @Nullable CloudLevel getLevelByName(String name) {
        return levelManager.getLevelByName(name);
    }

    public Collection<CloudLevel> getLevels() {
        return levelManager.getLevels();
    }

    /**
     * The level server.properties' default-level names, the primary one.
     */
    public CloudLevel getDefaultLevel() {
        return levelManager.getDefaultLevel();
    }

    /**
     * Opens the user cache first, since the player ban list names its players through it. A list
     * file that cannot be read stops the start.
     */
    private void openPlayerLists() {
        GlobalConfiguration.Player settings = configurations.getPlayer();
        try {
            // The cache must open first, because the ban list below looks names up through it.
            userCache = openList(layout.userCache(),
                    path -> new UserProfileCache(path, settings.getSavedProfileLimit(), settings.getSaveOnStopOnly()));
            operators = openList(layout.operators(), ServerOpList::new);
            whitelist = openList(layout.whitelist(), UserWhiteList::new);
            // The lookup reads the userCache field each time it runs, not just at construction.
            playerBanList = openList(layout.playerBans(),
                    path -> new UserBanList(path, uuid -> userCache.find(uuid).map(UserProfileCache.CachedProfile::name).orElse(null)));
            ipBanList = openList(layout.ipBans(), IpBanList::new);
        } catch (ServerStartException e) {
            // If the cache's own file failed, userCache is still null and nothing is closed.
            closeUserCache();
            throw e;
        }
    }

    private static <T> T openList(Path file, Function<Path, T> opener) {
        try {
            return opener.apply(file);
        } catch (UncheckedIOException | IllegalArgumentException e) {
            // The lists wrap the reason why the file is refused, such as a JSON error with its place.
            Throwable reason = e.getCause() != null ? e.getCause() : e;
            String detail = reason.getMessage();
            if (reason instanceof JacksonException json) {
                TokenStreamLocation at = json.getLocation();
                detail = json.getOriginalMessage() + (at == null ? "" : " (line " + at.getLineNr() + ", column " + at.getColumnNr() + ")");
            }
            // Keeps e as the cause, so the full trace stays available.
            throw new ServerStartException("Unable to read " + file + ": " + detail, e);
        }
    }

    private void closeUserCache() {
        if (userCache == null) {
            return;
        }
        try {
            userCache.close();
        } catch (IllegalStateException e) {
            log.error("Unable to save {}", layout.userCache(), e);
        }
    }

    /**
     * The server thread: it runs 20 ticks a second, each after the tasks handed to it, until the
     * server stops. An exception it doesn't handle ends it with a crash report.
     */
    private final class TickThread extends Thread implements InterruptibleThread {

        /**
         * 50 ms per tick, which gives 20 ticks a second.
         */
        private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

        /**
         * Volatile because shutdown sets it false from another thread.
         */
        private volatile boolean running = true;

        TickThread() {
            super("Server thread");
        }

        @Override
        public void run() {
            // Ticks land on fixed 50 ms marks counted from here, not 50 ms after each tick ends.
            long next = System.nanoTime();
            while (running) {
                runTasks();
                // Incremented before the levels tick, so the first tick the levels see is 1.
                tick++;
                levelManager.tick(tick);
                maps.tick();
                next += TICK_NANOS;
                long wait;
                // Waits for the next mark by polling the queue, so a task runs as soon as it
                // arrives instead of at the next tick.
                while (running && (wait = next - System.nanoTime()) > 0) {
                    try {
                        Runnable task = serverTasks.poll(wait, TimeUnit.NANOSECONDS);
                        if (task != null) {
                            task.run();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread at once, without the final drain.
                        return;
                    }
                }
                // A tick that ran late doesn't make the next ones hurry to catch up.
                next = Math.max(next, System.nanoTime() - TICK_NANOS);
            }
            // Runs the tasks still queued when running turned false.
            runTasks();
        }

        private void runTasks() {
            Runnable task;
            while ((task = serverTasks.poll()) != null) {
                task.run();
            }
        }
    }
}
