package org.dravavex.server.player;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;
import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.player.Abilities;
import org.dravavex.api.player.Ability;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.player.KickReason;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.PlayerDataKey;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.protocol.bedrock.packet.AddPlayerPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.PlaySoundPacket;
import org.dravavex.protocol.bedrock.packet.TextPacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;
import org.dravavex.server.entity.EntityLiving;
import org.dravavex.server.inventory.CloudPlayerInventory;
import org.dravavex.server.inventory.PlayerInventoryStorage;
import org.dravavex.server.item.ItemUtils;
import org.dravavex.server.locale.PlainTextRenderer;
import org.dravavex.server.network.PlayerSession;
import org.dravavex.server.network.inventory.InventoryManager;
import org.dravavex.server.network.inventory.ItemStackNetManager;

/**
 * A player in a level, with the connection its packets go to. It starts in the server's default
 * game mode.
 */
@Log4j2
public class CloudPlayer extends EntityLiving implements Player {

    private final CloudServer server;
    private final PlayerSession session;
    private final UUID uuid;
    private final String name;
    private GameMode gameMode;
    private Abilities abilities;
    private boolean sneaking;
    private final CloudPlayerInventory inventory = new CloudPlayerInventory();

    public CloudPlayer(CloudServer server, PlayerSession session, UUID uuid, String name, Location location) {
        super(EntityTypes.PLAYER, location);
        this.server = Objects.requireNonNull(server, "server");
        this.session = Objects.requireNonNull(session, "session");
        this.uuid = Objects.requireNonNull(uuid, "uuid");
        this.name = Objects.requireNonNull(name, "name");
        this.gameMode = server.getConfigurations().getGamemode();
        this.abilities = Abilities.of(gameMode);
    }

    @Override
    protected float getWidth() {
        return 0.6f;
    }

    @Override
    protected float getHeight() {
        return 1.8f;
    }

    /**
     * Spectators pass through everything and tell no block about it.
     */
    @Override
    protected boolean hasPhysics() {
        return !isSpectator();
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CloudServer getServer() {
        return server;
    }

    public void sendPacket(BedrockPacket packet) {
        session.sendPacket(packet);
    }

    @Override
    public void sendMessage(Component message) {
        TextPacket packet = new TextPacket();
        packet.setMessage(PlainTextRenderer.ENGLISH.render(message));
        sendPacket(packet);
    }

    @Override
    public @Nullable InetSocketAddress getAddress() {
        return session.getAddress();
    }

    /**
     * Disconnects the player, which leaves the server.
     */
    @Override
    public void kick(Component message, KickReason reason) {
        String text = PlainTextRenderer.ENGLISH.render(message);
        log.info("Kicked {} ({}): {}", name, reason, text);
        session.disconnect(reason, text);
        quit();
    }

    /**
     * Saves the player's data and takes it out of its level; a player that left already is left
     * alone.
     */
    public void quit() {
        if (isClosed()) {
            return;
        }
        itemStackNetManager.close();
        NbtMap data = NbtMap.builder()
                .putList("Pos", NbtType.FLOAT, List.of(getX(), getY(), getZ()))
                .putList("Rotation", NbtType.FLOAT, List.of(getYaw(), getPitch()))
                .putList("Inventory", NbtType.COMPOUND, slots(inventory.getContents()))
                .putList("Armor", NbtType.COMPOUND, slots(List.of(getArmor().getItem(0), getArmor().getItem(1), getArmor().getItem(2), getArmor().getItem(3))))
                .putList("Offhand", NbtType.COMPOUND, slots(List.of(getOffhand().getOffhandItem())))
                .putInt("SelectedInventorySlot", inventory.getSelectedSlot())
                .build();
        try {
            server.getPlayerDataSerializer().write(new PlayerDataKey(uuid), data);
        } catch (IOException e) {
            log.error("Unable to save the data of {}", name, e);
        }
        close();
        log.info("{} left the server", name);
    }

    /**
     * The player's saved data; empty when it has none, or when neither its file nor the backup
     * of it can be read, which is logged.
     */
    public static NbtMap readData(CloudServer server, UUID uuid) {
        try {
            return server.getPlayerDataSerializer().read(new PlayerDataKey(uuid)).orElse(NbtMap.EMPTY);
        } catch (IOException e) {
            log.error("Unable to read the data of player {}", uuid, e);
            return NbtMap.EMPTY;
        }
    }

    /**
     * Fills the inventory, armour and offhand from saved data.
     */
    public void readInventory(NbtMap data) {
        for (NbtMap slot : data.getList("Inventory", NbtType.COMPOUND)) {
            inventory.setItem(slot.getByte("Slot"), ItemUtils.deserializeItem(slot));
        }
        for (NbtMap slot : data.getList("Armor", NbtType.COMPOUND)) {
            getArmor().setItem(slot.getByte("Slot"), ItemUtils.deserializeItem(slot));
        }
        for (NbtMap slot : data.getList("Offhand", NbtType.COMPOUND)) {
            getOffhand().setOffhandItem(ItemUtils.deserializeItem(slot));
        }
        inventory.setSelectedSlot(data.getInt("SelectedInventorySlot"));
    }

    /**
     * The stacks that aren't empty, each with its slot.
     */
    private static List<NbtMap> slots(List<ItemStack> items) {
        List<NbtMap> slots = new ArrayList<>();
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) {
                slots.add(ItemUtils.serializeItem(items.get(slot)).toBuilder().putByte("Slot", (byte) slot).build());
            }
        }
        return slots;
    }

    @Override
    public boolean isOp() {
        return server.getOperators().contains(uuid);
    }

    @Override
    public boolean isOnline() {
        return isSpawned() && !isClosed();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode gameMode) {
        this.gameMode = Objects.requireNonNull(gameMode, "gameMode");
        this.abilities = Abilities.of(gameMode);
    }

    @Override
    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public CloudPlayerInventory getInventory() {
        return inventory;
    }

    public ArmorView getArmor() {
        return inventory.getArmor();
    }

    public OffhandView getOffhand() {
        return inventory.getOffhand();
    }

    /**
     * The motion the client is expected to take up; without a client it is the motion.
     */
    public void setPredictedMotion(Vector3f motion) {
        setMotion(motion);
    }

    /**
     * An invulnerable player, in creative or spectator mode, only takes damage that bypasses it.
     */
    @Override
    public boolean damage(float amount, DamageSource source) {
        if (abilities.get(Ability.INVULNERABLE) && !source.getDamageType().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.damage(amount, source);
    }

    @Override
    public BedrockPacket createAddPacket() {
        AddPlayerPacket packet = new AddPlayerPacket();
        packet.setUuid(uuid);
        packet.setUsername(name);
        packet.setUniqueEntityId(getUniqueId());
        packet.setRuntimeEntityId(getUniqueId());
        packet.setPosition(getPosition());
        packet.setMotion(getMotion());
        packet.setYaw(getYaw());
        packet.setPitch(getPitch());
        return packet;
    }

    // ---- Screens and maps

    /**
     * Whether the player has spawned in its level; it is sent maps only from then on.
     */
    public boolean spawned;
    private final Container container = new CloudContainer(new PlayerInventoryStorage(inventory));
    private final InventoryManager inventoryManager = new InventoryManager(this);
    private final ItemStackNetManager itemStackNetManager = new ItemStackNetManager(this);

    @Override
    public void spawn() {
        super.spawn();
        spawned = true;
    }

    /**
     * The 36 slots of the inventory as a container, whose changes the client is sent.
     */
    public Container getContainer() {
        return container;
    }

    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }

    /**
     * The player's screens and the client's requests on them.
     */
    public ItemStackNetManager getItemStackNetManager() {
        return itemStackNetManager;
    }

    /**
     * The id of the window the client has on the container.
     */
    public int assignContainerId(Container container) {
        return inventoryManager.assign(container);
    }

    /**
     * Plays the sound to this player alone, where it stands.
     */
    public void playSound(SoundType sound, float volume, float pitch) {
        PlaySoundPacket packet = new PlaySoundPacket();
        packet.setSound(sound.getName());
        packet.setPosition(getPosition());
        packet.setVolume(volume);
        packet.setPitch(pitch);
        sendPacket(packet);
    }

    /**
     * Drops the item where the player stands.
     */
    public void dropItem(ItemStack item) {
        getLevel().dropItem(getPosition(), item);
    }

    /**
     * Nothing hides a player from another: every player that is online is seen.
     */
    public boolean canSee(CloudPlayer player) {
        return player.isOnline();
    }

    @Override
    public String toString() {
        return "CloudPlayer(" + name + " " + uuid + " at " + getPosition() + " in " + getLevel().getId() + ")";
    }
}
