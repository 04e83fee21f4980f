package org.dravavex.server.player;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;
import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.item.ItemBehavior;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.player.Abilities;
import org.dravavex.api.player.Ability;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.player.KickReason;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.PlayerDataKey;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.protocol.bedrock.packet.AddPlayerPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.PlaySoundPacket;
import org.dravavex.protocol.bedrock.packet.TextPacket;
import org.dravavex.server.CloudServer;
import org.dravavex.server.block.CloudBlock;
import org.dravavex.server.container.Container;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.EntityLiving;
import org.dravavex.server.entity.projectile.EntityFishingHook;
import org.dravavex.server.inventory.CloudPlayerInventory;
import org.dravavex.server.item.ItemUtils;
import org.dravavex.server.item.component.ThrowableItemHandlers;
import org.dravavex.server.locale.PlainTextRenderer;
import org.dravavex.server.network.PlayerSession;
import org.dravavex.server.network.inventory.InventoryManager;
import org.dravavex.server.network.inventory.ItemStackNetManager;
import org.dravavex.server.player.handler.BlockBreakSession;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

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

    /**
     * The game mode comes from the server's configuration and the abilities are derived from it;
     * the two are only ever set together.
     */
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
        // Rendered as plain text in English.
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
        // The client is told first; quit() then saves the player and closes it.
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
        // The open screen closes first, so the items it gives back are already in the inventory
        // when it is saved.
        itemStackNetManager.close();
        // Armour is saved as its four slots 0 to 3 and the offhand as slot 0; slots() leaves empty
        // ones out.
        NbtMap data = NbtMap.builder()
                .putList("Pos", NbtType.FLOAT, List.of(getX(), getY(), getZ()))
                .putList("Rotation", NbtType.FLOAT, List.of(getYaw(), getPitch()))
                .putList("Inventory", NbtType.COMPOUND, slots(inventory.getContents()))
                .putList("Armor", NbtType.COMPOUND, slots(List.of(getArmor().getItem(0), getArmor().getItem(1), getArmor().getItem(2), getArmor().getItem(3))))
                .putList("Offhand", NbtType.COMPOUND, slots(List.of(getOffhand().getOffhandItem())))
                .putInt("SelectedInventorySlot", inventory.getSelectedSlot())
                .build();
        // A failed save is only logged, and the player still leaves.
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
            // Missing data and unreadable data both give NbtMap.EMPTY, so callers can't tell them
            // apart.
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
        // Every entry sets the one offhand slot, so the last entry wins.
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
                // Slot is the list index as a byte, so only indices up to 127 read back unchanged.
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
        // Needs both spawned and not closed; a player that quit is never online.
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

    public OffhandView getOffhand() {
        return inventory.getOffhand();
    }

    /**
     * The motion the client is expected to take up; without a client it is the motion.
     */
    public void setPredictedMotion(Vector3f motion) {
        setMotion(motion);
    }

    // ---- Items and player actions

    /**
     * The most food points a player has.
     */
    public static final int MAX_FOOD_LEVEL = 20;
    private static final float EYE_HEIGHT = 1.62f;
    /**
     * How far from its eyes a player reaches blocks and entities.
     */
    private static final float REACH = 8;
    /**
     * Keyed by the item type object itself; each value is the game time its cooldown ends.
     */
    private final Map<ItemType, Long> itemCooldowns = new IdentityHashMap<>();
    /**
     * The game time the lasting use of the held item started at; -1 while none runs.
     */
    private long usingItemSince = -1;
    private @Nullable BlockBreakSession breakSession;
    private long breakSessionTime;
    private @Nullable EntityFishingHook fishingHook;
    private int foodLevel = MAX_FOOD_LEVEL;

    public float getEyeHeight() {
        return EYE_HEIGHT;
    }

    /**
     * The unit vector the player looks along.
     */
    public Vector3f getDirectionVector() {
        // Worked values: yaw 0 and pitch 0 give (0, 0, 1), yaw 90 gives (-1, 0, 0), and pitch 90
        // gives (0, -1, 0), straight down.
        double yaw = Math.toRadians(getYaw());
        double pitch = Math.toRadians(getPitch());
        return Vector3f.from((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch),
                (float) (Math.cos(yaw) * Math.cos(pitch)));
    }

    /**
     * Whether the player, alive and no spectator, reaches the block from its eyes.
     */
    public boolean canInteractWithBlock(Vector3i position) {
        // Measured from the eyes to the block's centre, squared on both sides, so REACH * REACH is
        // 64. From (0, 0, 0) the eyes are at (0, 1.62, 0); block (0, 1, 7) has its centre at (0.5,
        // 1.5, 7.5), about 56.5 away squared, so it is in reach.
        return isAlive() && !isSpectator() && getPosition().add(0, EYE_HEIGHT, 0)
                .distanceSquared(position.toFloat().add(0.5f, 0.5f, 0.5f)) <= REACH * REACH;
    }

    public boolean hasItemCooldown(ItemType type) {
        Long until = itemCooldowns.get(type);
        // Set at time 100 for 20 ticks, the cooldown holds through 119 and is over at 120. Ended
        // entries stay in the map.
        return until != null && until > getLevel().getGameTime();
    }

    /**
     * Keeps the player from using items of the type for the ticks.
     */
    public void setItemCooldown(ItemType type, int ticks) {
        itemCooldowns.put(type, getLevel().getGameTime() + ticks);
    }

    /**
     * Spawns a projectile of the type at the player's eyes, owned by the player, with the motion.
     */
    public <T extends Entity> T launchProjectile(EntityType<T> type, Vector3f motion) {
        T projectile = CloudEntityRegistry.get().newEntity(type,
                Location.from(getPosition().add(0, EYE_HEIGHT, 0), getYaw(), getPitch(), getLevel()));
        // Every entity the registry makes is taken to be a CloudEntity. Owner and motion are set
        // before spawn().
        CloudEntity entity = (CloudEntity) projectile;
        entity.setOwner(this);
        entity.setMotion(motion);
        entity.spawn();
        return projectile;
    }

    /**
     * Casts a hook, or reels in the one cast.
     *
     * @return the durability reeling in costs the rod: 5 for a hooked entity, 2 for a hook stuck
     * in a block, 1 for one in water, else 0
     */
    public int useFishingRod(ItemStack rod) {
        EntityFishingHook hook = fishingHook;
        // Cleared first, so after a reel-in no hook is kept and the next use casts again. A closed
        // hook counts as none.
        fishingHook = null;
        if (hook == null || hook.isClosed()) {
            fishingHook = (EntityFishingHook) launchProjectile(EntityTypes.FISHING_HOOK,
                    ThrowableItemHandlers.launchMotion(this, 1, 1));
            return 0;
        }
        int cost = switch (hook.getFishingState()) {
            case HOOKED_IN_ENTITY -> 5;
            case BOBBING -> 1;
            case FLYING -> hook.getStuckIn() == null ? 0 : 2;
        };
        hook.retrieve(rod);
        return cost;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    /**
     * Restores the food points, up to the most a player has.
     */
    public void eat(int nutrition) {
        // 18 points plus 4 gives 20, not 22.
        foodLevel = Math.min(MAX_FOOD_LEVEL, foodLevel + nutrition);
    }

    /**
     * Starts a lasting use of the held item, such as eating: its FINISH_USE runs once its use time
     * has passed, unless the player selects another slot first.
     */
    public void startUsingItem() {
        usingItemSince = getLevel().getGameTime();
    }

    /**
     * Selects the hotbar slot, which ends a lasting use.
     *
     * @return the item now held
     * @throws IllegalArgumentException when the slot is not 0 to 8
     */
    public ItemStack selectHotbarSlot(int slot) {
        inventory.setSelectedSlot(slot);
        // Any lasting use ends here, whatever the slot.
        usingItemSince = -1;
        return inventory.getSelectedItem();
    }

    /**
     * Puts the item into the inventory slot, as the creative inventory does: only in creative
     * mode, and only an item of the creative inventory, or nothing to clear the slot.
     *
     * @return the item now held
     */
    public ItemStack putCreativeItem(int slot, ItemStack item) {
        // Outside creative mode, with the slot out of range or the item not in the palette, the
        // slot stays as it is.
        if (isCreative() && slot >= 0 && slot < CloudPlayerInventory.SIZE
                && (item.isEmpty() || CloudItemRegistry.get().getPalette().isCreativeItem(item.getType().getId()))) {
            inventory.setItem(slot, item);
        }
        return inventory.getSelectedItem();
    }

    /**
     * Uses the held item on the face of the block, clicked at the click position within it: the
     * block's USE runs first (not for a sneaking player with an item), and when it does nothing,
     * the item's USE_ON, which by default places the item's block.
     *
     * @return the item now held
     */
    public ItemStack useItemOn(Vector3i position, Direction face, Vector3f click) {
        ItemStack held = inventory.getSelectedItem();
        if (!canInteractWithBlock(position)) {
            return held;
        }
        CloudBlock block = getLevel().getBlock(position);
        // A sneaking player with an item in hand skips the block's USE; empty-handed, sneaking
        // makes no difference.
        if ((!sneaking || held.isEmpty()) && block.requireComponent(BlockComponents.USE).execute(block, this, face, held)) {
            // Read again, as the block's USE may have changed the held item.
            return inventory.getSelectedItem();
        }
        return hold(behavior(held, ItemBehaviors.USE_ON).execute(held, this, position, face, click));
    }

    /**
     * Uses the held item in the air: its USE runs, which may start a lasting use.
     *
     * @return the item now held
     */
    public ItemStack useItem() {
        ItemStack held = inventory.getSelectedItem();
        return isSpectator() ? held : hold(behavior(held, ItemBehaviors.USE).execute(held, this));
    }

    /**
     * Starts breaking the block, hit on the face: the block's ATTACK runs first, and when it does
     * nothing a creative player breaks the block at once, without drops, and any other player who
     * may mine starts digging it.
     *
     * @return the item now held
     */
    public ItemStack startBreak(Vector3i position, Direction face) {
        // Cleared first, so a refused start, a handled ATTACK or a creative break leaves no
        // digging running.
        breakSession = null;
        ItemStack held = inventory.getSelectedItem();
        if (!canInteractWithBlock(position) || !abilities.get(Ability.MINE)) {
            return held;
        }
        CloudBlock block = getLevel().getBlock(position);
        if (block.requireComponent(BlockComponents.ATTACK).execute(block, this, face)) {
            return inventory.getSelectedItem();
        }
        if (isCreative()) {
            // The false here means a creative break drops nothing.
            getLevel().breakBlock(position, held, this, false);
        } else {
            breakSession = new BlockBreakSession(position, block.getState(), face, 0);
            breakSessionTime = getLevel().getGameTime();
        }
        return held;
    }

    /**
     * Finishes digging the block started on, if it is still the same: it breaks with the held item
     * as its tool, dropping its loot, and the tool loses durability. Digging goes on at what is
     * left of the block, if anything.
     *
     * @return the item now held
     */
    public ItemStack finishBreak(Vector3i position, Direction face) {
        BlockBreakSession session = breakSession;
        // Taken and cleared first, so any failed check below ends the digging.
        breakSession = null;
        ItemStack held = inventory.getSelectedItem();
        // The state must be the very object the session started on.
        if (session == null || !session.matches(position) || getLevel().getBlockState(position) != session.state()
                || !canInteractWithBlock(position)) {
            return held;
        }
        long now = getLevel().getGameTime();
        // Counts the ticks since digging started, or since the last break it carried on from.
        session = session.advance(face, now - breakSessionTime);
        breakSessionTime = now;
        // A refused break leaves no digging and costs no durability.
        if (!getLevel().breakBlock(position, held, this, true)) {
            return held;
        }
        breakSession = session.continueAfterBreak(getLevel().getBlockState(position));
        return damageHeld(held);
    }

    /**
     * Hits the living target with the held item (a left click on it): the item's attack damage,
     * raised by its enchantments, and the item loses durability.
     *
     * @return the item now held
     */
    public ItemStack attack(Entity target) {
        ItemStack held = inventory.getSelectedItem();
        // Reach is measured to the centre of the block cell the target's position falls in, and
        // only a living attacker that is no spectator reaches.
        if (target == this || !(target instanceof EntityLiving living) || !living.isAlive()
                || !canInteractWithBlock(target.getPosition().toInt())) {
            return held;
        }
        float damage = CloudEnchantmentRegistry.get().modifyDamage(held, target, behavior(held, ItemBehaviors.ATTACK_DAMAGE));
        // The weapon loses durability only when the damage was taken.
        return living.damage(damage, DamageSource.builder(DamageTypes.PLAYER_ATTACK).entity(this).weapon(held).build())
                ? damageHeld(held) : held;
    }

    /**
     * Finishes a lasting use of the held item once its use time has passed.
     */
    @Override
    public void tick() {
        super.tick();
        ItemStack held = inventory.getSelectedItem();
        // Started at 200 with a use time of 32, FINISH_USE runs on the first tick at 232 or later.
        // A dead player's use stays pending.
        if (usingItemSince >= 0 && isAlive()
                && getLevel().getGameTime() - usingItemSince >= behavior(held, ItemBehaviors.USE_DURATION)) {
            // Reset before FINISH_USE so that it runs once.
            usingItemSince = -1;
            hold(behavior(held, ItemBehaviors.FINISH_USE).execute(held, this));
        }
    }

    private ItemStack hold(ItemStack item) {
        // Read back, so callers get the stack as the inventory holds it.
        inventory.setSelectedItem(item);
        return inventory.getSelectedItem();
    }

    /**
     * The held item loses one durability, except in creative mode.
     */
    private ItemStack damageHeld(ItemStack held) {
        return isCreative() ? held : hold(behavior(held, ItemBehaviors.ON_DAMAGE).execute(held, 1, this));
    }

    private static <T> T behavior(ItemStack item, ItemBehavior<T> behavior) {
        return CloudItemRegistry.get().requireComponent(item.getType(), behavior);
    }

    /**
     * An invulnerable player, in creative or spectator mode, only takes damage that bypasses it.
     */
    @Override
    public boolean damage(float amount, DamageSource source) {
        // The abilities follow the game mode, so which damage gets through changes with
        // setGameMode.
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
        // The same id serves as both unique and runtime id.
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
    /**
     * Field initializers run after super() and before the constructor body, in textual order. So
     * inventory must come before container, and container before inventoryManager, whose
     * constructor calls getContainer(). While these run, server, session, uuid and name are still
     * null.
     */
    private final Container container = inventory.getContainer();
    private final InventoryManager inventoryManager = new InventoryManager(this);
    private final ItemStackNetManager itemStackNetManager = new ItemStackNetManager(this);

    @Override
    public void spawn() {
        super.spawn();
        // Set only after the base spawn has run.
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
