package org.dravavex.server.entity.misc;

import java.util.Objects;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.protocol.bedrock.packet.AddItemEntityPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.server.entity.CloudEntity;

/**
 * An item stack lying in the level. It falls and slides to rest on the ground, and despawns after
 * five minutes.
 */
public class EntityItem extends CloudEntity implements DroppedItem {

    /**
     * The ticks an item lies before it despawns.
     */
    public static final int DESPAWN_TICKS = 6000;

    /**
     * Never null, because setItem refuses null. An item still left EMPTY closes on its first tick.
     */
    private ItemStack item = ItemStack.EMPTY;

    public EntityItem(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected float getWidth() {
        return 0.25f;
    }

    @Override
    protected float getHeight() {
        return 0.25f;
    }

    @Override
    protected float getGravity() {
        return 0.04f;
    }

    @Override
    protected float getGroundFriction() {
        return 0.5f;
    }

    @Override
    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = Objects.requireNonNull(item, "item");
    }

    /**
     * An item with nothing in it, or lying too long, goes away.
     */
    @Override
    public void tick() {
        if (isClosed()) {
            return;
        }
        // An empty stack goes before physics ever runs. 6000 ticks at 20 ticks a second is the
        // five minutes the class promises.
        if (item.isEmpty() || getTicksLived() >= DESPAWN_TICKS) {
            // Returns right after closing, so a despawning item is not moved on its last tick.
            close();
            return;
        }
        super.tick();
    }

    @Override
    public BedrockPacket createAddPacket() {
        AddItemEntityPacket packet = new AddItemEntityPacket();
        packet.setUniqueEntityId(getUniqueId());
        // The unique id also serves as the runtime id.
        packet.setRuntimeEntityId(getUniqueId());
        packet.setItemIdentifier(item.getType().getId().toString());
        packet.setCount(item.getCount());
        packet.setPosition(getPosition());
        packet.setMotion(getMotion());
        return packet;
    }
}
