/*
 * A handler for a single channel. The transport's threads deliver packets, and each packet is
 * queued with runOnServerThread, so handle, login and sendChunks all run on the server thread.
 * player stays null until login succeeds. Until then only status and login packets have any
 * effect, and after it the switch in handle passes each packet to the player, the command
 * registry, the map service or the item stack manager. sentChunks records the chunks this client
 * already holds, so that a move sends only the chunks that are new to it.
 */
package org.dravavex.server.network;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;
import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.KickReason;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.CommandRequestPacket;
import org.dravavex.protocol.bedrock.packet.ContainerClosePacket;
import org.dravavex.protocol.bedrock.packet.CreativeSlotPacket;
import org.dravavex.protocol.bedrock.packet.DisconnectPacket;
import org.dravavex.protocol.bedrock.packet.InteractPacket;
import org.dravavex.protocol.bedrock.packet.InventoryTransactionPacket;
import org.dravavex.protocol.bedrock.packet.ItemStackRequestPacket;
import org.dravavex.protocol.bedrock.packet.LoginPacket;
import org.dravavex.protocol.bedrock.packet.MapCreateLockedCopyPacket;
import org.dravavex.protocol.bedrock.packet.MapInfoRequestPacket;
import org.dravavex.protocol.bedrock.packet.MovePlayerPacket;
import org.dravavex.protocol.bedrock.packet.PlayerActionPacket;
import org.dravavex.protocol.bedrock.packet.PlayerHotbarPacket;
import org.dravavex.protocol.bedrock.packet.StartGamePacket;
import org.dravavex.protocol.bedrock.packet.StatusRequestPacket;
import org.dravavex.protocol.bedrock.packet.StatusResponsePacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.configuration.ServerConfigurations;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.locale.PlainTextRenderer;
import org.dravavex.server.network.nethernet.CloudLoginTimeoutHandler;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * One connection of the transport. Before login it answers status queries and admits or refuses
 * the player; after it, it is the player's session. Every packet is handled on the server thread.
 */
@Log4j2
@RequiredArgsConstructor
public class CloudPlayerSession extends SimpleChannelInboundHandler<BedrockPacket> implements PlayerSession {

    private final CloudServer server;
    /**
     * Set in handlerAdded, which runs before any packet arrives, so sendPacket, getAddress and
     * disconnect can use it afterwards.
     */
    private @Nullable Channel channel;
    /**
     * Volatile because login writes it on the server thread while channelInactive reads it on the
     * channel's event loop.
     */
    private volatile @Nullable CloudPlayer player;
    /**
     * Keys from CloudChunk.key for the chunks this client holds, read and changed only by
     * sendChunks on the server thread.
     */
    private final LongSet sentChunks = new LongOpenHashSet();

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        channel = ctx.channel();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, BedrockPacket packet) {
        // The packet is queued instead of handled on the event loop, so the player and level are
        // only touched from the server thread.
        server.runOnServerThread(() -> handle(packet));
    }

    /**
     * A player whose connection ends leaves the server, and its data is saved.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        // Read once into a local, so the null check and the queued quit use the same player.
        CloudPlayer player = this.player;
        if (player != null) {
            // A connection that never finished login has no player and nothing to quit.
            server.runOnServerThread(player::quit);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.warn("Closing the connection of {}: {}", ctx.channel().remoteAddress(), cause.toString());
        // Closing the channel leads to channelInactive, which makes a logged-in player quit.
        ctx.close();
    }

    @Override
    public void sendPacket(BedrockPacket packet) {
        channel.writeAndFlush(packet);
    }

    @Override
    public @Nullable InetSocketAddress getAddress() {
        return (InetSocketAddress) channel.remoteAddress();
    }

    @Override
    public void disconnect(KickReason reason, String message) {
        DisconnectPacket packet = new DisconnectPacket();
        packet.setReason(reason.name());
        packet.setKickMessage(message);
        // The CLOSE listener closes the channel only once the write completes, so the client gets
        // the reason first.
        channel.writeAndFlush(packet).addListener(ChannelFutureListener.CLOSE);
    }

    private void handle(BedrockPacket packet) {
        CloudPlayer player = this.player;
        if (player == null) {
            if (packet instanceof StatusRequestPacket) {
                sendPacket(status());
            } else if (packet instanceof LoginPacket login) {
                login(login);
            }
            return;
        }
        // Packets that were already queued when the player quit are dropped.
        if (player.isClosed()) {
            return;
        }
        switch (packet) {
            case MovePlayerPacket move -> {
                player.setPosition(move.getPosition());
                // Every move checks the view again, so crossing a chunk border sends the new
                // chunks and forgets the ones left behind.
                sendChunks(player);
            }
            case CommandRequestPacket command -> server.getCommandRegistry().dispatch(player, command.getCommand());
            case PlayerHotbarPacket hotbar -> player.selectHotbarSlot(hotbar.getSelectedHotbarSlot());
            case CreativeSlotPacket creative -> {
                // An item identifier the registry doesn't know is ignored.
                ItemType type = CloudItemRegistry.get().getType(Identifier.parse(creative.getItem()));
                if (type != null) {
                    player.putCreativeItem(creative.getSlot(), ItemStack.from(type, creative.getCount()));
                }
            }
            case InventoryTransactionPacket use -> {
                switch (use.getAction()) {
                    // The face number indexes Direction.values(), so face numbers follow the order
                    // in which Direction declares its constants.
                    case CLICK_BLOCK -> player.useItemOn(use.getBlockPosition(), Direction.values()[use.getBlockFace()], use.getClickPosition());
                    case CLICK_AIR -> player.useItem();
                    // Searches the player's level for the entity with the packet's runtime id and
                    // does nothing when none matches.
                    case ATTACK -> player.getLevel().getEntities().stream().filter(entity -> entity.getUniqueId() == use.getRuntimeEntityId())
                            .findFirst().ifPresent(player::attack);
                }
            }
            case PlayerActionPacket action -> {
                // The face is looked up for every action, including the ones that the switch below
                // ignores.
                Direction face = Direction.values()[action.getFace()];
                switch (action.getAction()) {
                    case START_BREAK -> player.startBreak(action.getBlockPosition(), face);
                    case FINISH_BREAK -> player.finishBreak(action.getBlockPosition(), face);
                }
            }
            // Map requests and locked copies go to the server's map service along with the player.
            case MapInfoRequestPacket request -> server.maps().request(player, request.getUniqueMapId());
            case MapCreateLockedCopyPacket copy -> server.maps().sendLockedPreview(player, copy.getOriginalMapId(), copy.getNewMapId());
            // The packet's runtime entity id is passed to the item stack manager, which opens the
            // inventory with it.
            case InteractPacket interact -> player.getItemStackNetManager().openInventory(interact.getRuntimeEntityId());
            case ItemStackRequestPacket request -> player.getItemStackNetManager().handle(request);
            case ContainerClosePacket close -> player.getItemStackNetManager().close();
            default -> {
            }
        }
    }

    private StatusResponsePacket status() {
        ServerConfigurations configurations = server.getConfigurations();
        // The status is collected into a record first and then copied field by field, and the MOTD
        // component is flattened with the English texts.
        CloudServerStatus status = new CloudServerStatus(Component.text(configurations.getMotd()), server.getDefaultLevel().getName(),
                configurations.getGamemode(), server.getOnlinePlayers().size(), configurations.getMaxPlayers(),
                configurations.isHardcore(), configurations.isXboxAuth());
        StatusResponsePacket packet = new StatusResponsePacket();
        packet.setMotd(PlainTextRenderer.ENGLISH.render(status.motd()));
        packet.setLevelName(status.levelName());
        packet.setGameMode(status.gameMode().name());
        packet.setPlayerCount(status.playerCount());
        packet.setMaxPlayerCount(status.maxPlayerCount());
        packet.setHardcore(status.hardcore());
        packet.setOnlineAuth(status.onlineAuth());
        return packet;
    }

    /**
     * Admits the player, or refuses it with the reason; an admitted player is placed in the
     * default level, where its saved data puts it, and is sent the chunks around it.
     */
    private void login(LoginPacket login) {
        String name = login.getName();
        // Without a UUID in the login, a name-based UUID of "OfflinePlayer:" plus the name is
        // used, so the same name always gets the same UUID.
        UUID uuid = login.getUuid() != null ? login.getUuid()
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        KickReason refusal = refusal(uuid);
        if (refusal != null) {
            log.info("Refused {} ({}) from {}: {}", name, uuid, getAddress(), refusal);
            // The refused player is disconnected with the translated reason, and player stays
            // null, so no session is started.
            disconnect(refusal, PlainTextRenderer.ENGLISH.render(refusalMessage(refusal, uuid)));
            return;
        }
        // The name is recorded against the UUID before the player's saved data is read.
        server.getUserCache().add(uuid, name);
        CloudLevel level = server.getDefaultLevel();
        NbtMap data = CloudPlayer.readData(server, uuid);
        // The default position is the middle of the spawn block with yaw and pitch 0; for example,
        // spawn (10, 64, -3) gives (10.5, 64, -2.5).
        Location location = Location.from(level.getLevelData().getSpawn().toFloat().add(0.5f, 0, 0.5f), 0, 0, level);
        // A saved Pos list replaces the spawn, and a missing or empty Rotation list leaves yaw and
        // pitch at 0.
        if (data.containsKey("Pos", NbtType.LIST)) {
            var position = data.getList("Pos", NbtType.FLOAT);
            var rotation = data.getList("Rotation", NbtType.FLOAT);
            location = Location.from(Vector3f.from(position.get(0), position.get(1), position.get(2)),
                    rotation.isEmpty() ? 0 : rotation.get(0), rotation.isEmpty() ? 0 : rotation.get(1), level);
        }
        CloudPlayer player = new CloudPlayer(server, this, uuid, name, location);
        player.readInventory(data);
        // The start game packet goes first, then the creative items and the chunks, and the player
        // spawns only after that.
        sendPacket(startGame(player));
        sendPacket(CloudItemRegistry.get().getPalette().getCreativeContentPacket());
        sendChunks(player);
        player.spawn();
        // Until this assignment handle treats the connection as not logged in, so packets queued
        // before it are still ignored by the game switch.
        this.player = player;
        // The login timeout is removed once login succeeds, so it bounds only the login phase.
        channel.pipeline().remove(CloudLoginTimeoutHandler.class);
        log.info("{} ({}) logged in from {}", name, uuid, getAddress());
    }

    /**
     * Checked in this order: the address is banned, the player is banned, the whitelist is on
     * without it, or the server is full and the player is no operator that may pass the limit.
     */
    private @Nullable KickReason refusal(UUID uuid) {
        ServerConfigurations configurations = server.getConfigurations();
        if (server.getIpBanList().isBanned(getAddress().getAddress())) {
            return KickReason.IP_BANNED;
        }
        if (server.getPlayerBanList().isBanned(uuid)) {
            return KickReason.PLAYER_BANNED;
        }
        if (configurations.isWhiteList() && !server.getWhitelist().contains(uuid)) {
            return KickReason.NOT_WHITELISTED;
        }
        // For example, with a limit of 20 and 20 players online, a new player is refused unless
        // the operators let it pass the limit.
        if (server.getOnlinePlayers().size() >= configurations.getMaxPlayers() && !server.getOperators().canBypassPlayerLimit(uuid)) {
            return KickReason.SERVER_FULL;
        }
        return null;
    }

    private Component refusalMessage(KickReason reason, UUID uuid) {
        return switch (reason) {
            // The reason of the ban entry becomes the first argument, {0}, of the translation.
            case IP_BANNED -> banMessage("login.ipBanned", server.getIpBanList().getBanEntry(getAddress().getAddress()));
            case PLAYER_BANNED -> banMessage("login.banned", server.getPlayerBanList().getBanEntry(uuid));
            case NOT_WHITELISTED -> Component.translatable("login.notWhitelisted");
            case SERVER_FULL -> Component.translatable("login.serverFull");
        };
    }

    private static Component banMessage(String key, BanEntry<?> ban) {
        return Component.translatable(key, Component.text(ban.reason()));
    }

    private static StartGamePacket startGame(CloudPlayer player) {
        StartGamePacket packet = new StartGamePacket();
        packet.setUniqueEntityId(player.getUniqueId());
        // The unique id and the runtime id are both the player's unique id.
        packet.setRuntimeEntityId(player.getUniqueId());
        packet.setPlayerGameType(player.getGameMode().name());
        packet.setPlayerPosition(player.getPosition());
        packet.setYaw(player.getYaw());
        packet.setPitch(player.getPitch());
        packet.setLevelName(player.getLevel().getName());
        packet.setDimensionId(player.getLevel().getLevelData().getDimension());
        return packet;
    }

    /**
     * Sends the chunks within the view distance of the player that it wasn't sent yet, loading or
     * generating them first, and then the other entities in them. The chunks that left the view
     * are forgotten, so they are sent again as they are when they come back into it.
     */
    private void sendChunks(CloudPlayer player) {
        CloudLevel level = player.getLevel();
        int radius = server.getConfigurations().getViewDistance();
        // A right shift by 4 turns a block coordinate into a chunk coordinate and rounds down for
        // negatives: block -1 is in chunk -1, and block 17 is in chunk 1.
        int centerX = player.getPosition().getFloorX() >> 4;
        int centerZ = player.getPosition().getFloorZ() >> 4;
        // The whole square is loaded before the loop, so that getLoadedChunk finds each chunk it
        // is asked for.
        level.loadChunks(centerX, centerZ, radius);
        // The key is decoded as x in the high 32 bits and z in the low 32 bits, and the distance
        // is the larger of the two axis distances; for example, with radius 2 around (0, 0), chunk
        // (3, 0) is dropped and chunk (2, -2) is kept.
        sentChunks.removeIf((long key) -> Math.abs((int) (key >> 32) - centerX) > radius || Math.abs((int) key - centerZ) > radius);
        LongSet added = new LongOpenHashSet();
        // The view is a square of (2 × radius + 1)² chunks, 25 for radius 2, and add returns false
        // for a chunk already held, so only new chunks are sent.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                if (sentChunks.add(CloudChunk.key(x, z))) {
                    added.add(CloudChunk.key(x, z));
                    sendPacket(LevelChunkPacketFactory.create(level.getLoadedChunk(x, z)));
                }
            }
        }
        // Only entities in chunks added by this call are sent, located by the chunk of their
        // floored position; the player itself and closed entities are skipped.
        for (CloudEntity entity : level.getEntities()) {
            Vector3f position = entity.getPosition();
            if (entity != player && !entity.isClosed() && added.contains(CloudChunk.key(position.getFloorX() >> 4, position.getFloorZ() >> 4))) {
                sendPacket(entity.createAddPacket());
            }
        }
    }
}
