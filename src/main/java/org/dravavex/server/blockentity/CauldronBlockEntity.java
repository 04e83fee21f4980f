package org.dravavex.server.blockentity;

import java.util.Objects;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Cauldron;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.potion.PotionForm;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * The block entity of a cauldron: what its water holds. Stored and shown to the players as
 * {@code PotionId} (-1 for none), {@code PotionType} (-1 for none, else 0 drinkable, 1 splash,
 * 2 lingering) and {@code CustomColor} (0xAARRGGBB, only for dyed water).
 */
public class CauldronBlockEntity extends BaseBlockEntity implements Cauldron {

    /**
     * The alpha channel forced onto the stored colour, which is kept without it.
     */
    private static final int OPAQUE = 0xFF000000;

    private CauldronContents contents = CauldronContents.PLAIN;

    public CauldronBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public CauldronContents getContents() {
        return contents;
    }

    /**
     * Changes the contents; a change marks the chunk changed and is sent to the players.
     */
    @Override
    public void setContents(CauldronContents contents) {
        // Null is refused here rather than failing in the equals call below.
        Objects.requireNonNull(contents, "contents");
        // Setting equal contents again neither marks the chunk changed nor resends the block to
        // the players.
        if (!contents.equals(this.contents)) {
            this.contents = contents;
            setDirty();
            spawnToAll();
        }
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveClientData(NbtMapBuilder tag) {
        PotionType potion = contents.potion();
        tag.putShort("PotionId", (short) (potion == null ? -1 : potion.getLegacyId()));
        // Plain water writes -1 for both ids, whatever form it holds.
        tag.putShort("PotionType", (short) (potion == null ? -1 : contents.form().ordinal()));
        if (contents.color() != null) {
            // Only the colour bits are kept in memory, so the alpha is made opaque when written:
            // 0x3366CC is written as 0xFF3366CC.
            tag.putInt("CustomColor", OPAQUE | contents.color());
        }
    }

    /**
     * An unknown potion id or form reads as plain water with the stored colour.
     */
    @Override
    public void loadAdditionalData(NbtMap tag) {
        PotionType potion = tag.containsKey("PotionId") ? PotionTypes.fromLegacyId(tag.getShort("PotionId")) : null;
        int form = tag.getShort("PotionType");
        // The alpha byte is dropped here and made opaque again when saved.
        Integer color = tag.containsKey("CustomColor") ? tag.getInt("CustomColor") & 0xFFFFFF : null;
        // A negative or too large form would fail the array lookup below, so it falls back to
        // plain water.
        if (potion == null || form < 0 || form >= PotionForm.values().length) {
            // Plain water always takes the DRINKABLE form and keeps the stored colour.
            contents = new CauldronContents(null, PotionForm.DRINKABLE, color);
        } else {
            contents = new CauldronContents(potion, PotionForm.values()[form], color);
        }
    }
}
