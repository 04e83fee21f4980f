/*
 * Decides what happens when a player uses a held item on a cauldron, and applies the result. use
 * picks at most one rule, by item type, in a fixed order: filled buckets, the empty bucket, the
 * glass bottle and potions come first. Only a cauldron holding at least one level of water then
 * reaches arrow tipping when a potion is stored, or otherwise dyes, dyeable equipment and washing.
 * Each rule works out the new block state, the stored contents and the item the player gets back,
 * then passes them to exchange. exchange rechecks the held item, commits the change through
 * CauldronBlockHandlers.change, updates the inventory and finally plays the sound and particles.
 */
package org.dravavex.server.block.component;

import java.util.Map;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.event.block.CauldronChangeReason;
import org.dravavex.api.event.player.PlayerBucketEmptyEvent;
import org.dravavex.api.event.player.PlayerBucketEvent;
import org.dravavex.api.event.player.PlayerBucketFillEvent;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.level.particle.ParticleEmitter;
import org.dravavex.api.level.particle.ParticleEmitterTypes;
import org.dravavex.api.level.particle.ParticleNumber;
import org.dravavex.api.level.particle.ParticleStruct;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.potion.PotionForm;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.Bucket;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.item.VanillaItemDyes;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.network.LevelEffectPacketFactory;
import org.dravavex.server.potion.CloudPotionColor;

/**
 * Rules for interactions between cauldrons and items.
 */
@UtilityClass
public final class CauldronItemInteractions {
    /**
     * Highest fill level: a poured bucket sets it, and a bucket can only be filled at exactly this
     * level.
     */
    private static final int FULL = 6;
    /**
     * Levels that one bottle adds or removes; it is also what each started group of 16 tipped
     * arrows costs.
     */
    private static final int BOTTLE = 2;
    /**
     * Levels used to dye one piece of equipment, compared with one level to wash it.
     */
    private static final int DYE_COST = 2;
    /**
     * Filled buckets that can be poured in, keyed by item type.
     */
    private static final Map<ItemType, Bucket> BUCKETS = Map.of(
            ItemTypes.WATER_BUCKET, Bucket.WATER,
            ItemTypes.LAVA_BUCKET, Bucket.LAVA,
            ItemTypes.POWDER_SNOW_BUCKET, Bucket.POWDER_SNOW
    );
    /**
     * Potion item types and the form each one leaves in the cauldron.
     */
    private static final Map<ItemType, PotionForm> POTIONS = Map.of(
            ItemTypes.POTION, PotionForm.DRINKABLE,
            ItemTypes.SPLASH_POTION, PotionForm.SPLASH,
            ItemTypes.LINGERING_POTION, PotionForm.LINGERING
    );
    /**
     * Colored shulker boxes that washing turns into an undyed box.
     */
    private static final Set<ItemType> DYED_SHULKERS = Set.of(
            ItemTypes.WHITE_SHULKER_BOX,
            ItemTypes.ORANGE_SHULKER_BOX,
            ItemTypes.MAGENTA_SHULKER_BOX,
            ItemTypes.LIGHT_BLUE_SHULKER_BOX,
            ItemTypes.YELLOW_SHULKER_BOX,
            ItemTypes.LIME_SHULKER_BOX,
            ItemTypes.PINK_SHULKER_BOX,
            ItemTypes.GRAY_SHULKER_BOX,
            ItemTypes.LIGHT_GRAY_SHULKER_BOX,
            ItemTypes.CYAN_SHULKER_BOX,
            ItemTypes.PURPLE_SHULKER_BOX,
            ItemTypes.BLUE_SHULKER_BOX,
            ItemTypes.BROWN_SHULKER_BOX,
            ItemTypes.GREEN_SHULKER_BOX,
            ItemTypes.RED_SHULKER_BOX,
            ItemTypes.BLACK_SHULKER_BOX
    );

    /**
     * Apply one item/cauldron interaction if one matches.
     *
     * @param block cauldron block
     * @param player actor
     * @param face clicked face
     * @param item held item before consumption
     * @return whether the item was handled by an interaction
     */
    public static boolean use(Block block, Player player, Direction face, ItemStack item) {
        // A missing key gives null, so only the three mapped buckets take this branch; use reports
        // them as handled even when emptyBucket refuses.
        Bucket incoming = BUCKETS.get(item.getType());
        if (incoming != null) {
            emptyBucket(block, player, face, item, incoming);
            return true;
        }
        if (item.getType() == ItemTypes.BUCKET) {
            return fillBucket(block, player, face, item);
        }
        if (item.getType() == ItemTypes.GLASS_BOTTLE) {
            return fillBottle(block, player, item);
        }
        PotionForm form = POTIONS.get(item.getType());
        if (form != null) {
            return emptyBottle(block, player, item, form);
        }
        // Everything below needs at least one level of water, so lava, powder snow or an empty
        // cauldron rejects arrows, dyes and washing.
        if (CauldronBlockHandlers.fill(block) == 0 || CauldronBlockHandlers.content(block) != Bucket.WATER) {
            return false;
        }
        CauldronContents stored = CauldronBlockHandlers.contents(block);
        // A stored potion sends every remaining item to arrow tipping, so dyes and washing never
        // reach potion water.
        if (stored.potion() != null) {
            return tipArrows(block, player, item, stored);
        }
        Integer dye = VanillaItemDyes.color(item.getType());
        if (dye != null) {
            // The first dye sets the color, and later dyes blend into it: red into plain water
            // stores red, and blue added to that stores their mix.
            int mixed = stored.color() == null ? dye :
                    VanillaItemDyes.mix(stored.color(), dye);
            // Passing the current state keeps the level unchanged; one dye is used up, the potion
            // is cleared and the form is set to drinkable.
            exchange(block, player, item, ItemStack.EMPTY, 1, block.getState(),
                    new CauldronContents(null, PotionForm.DRINKABLE, mixed),
                    CauldronChangeReason.DYE_WATER, SoundTypes.CAULDRON_ADDDYE,
                    ExchangeMode.CONTAINER);
            return true;
        }
        if (VanillaItemDyes.isDyeable(item.getType().getId())) {
            return dyeEquipment(block, player, item, stored);
        }
        // Washing is only offered in undyed water.
        return stored.color() == null && wash(block, player, item);
    }

    private static void emptyBucket(
            Block block,
            Player player,
            Direction face,
            ItemStack item,
            Bucket incoming
    ) {
        // Water in the block above stops lava and powder snow from being poured, while water can
        // still be poured.
        boolean submerged = block.getRelative(0, 1, 0).getLiquid().getType()
                .isSameFamily(LiquidTypes.WATER);
        if (incoming != Bucket.WATER && submerged) {
            return;
        }
        Bucket current = CauldronBlockHandlers.content(block);
        // A pour mixes when the cauldron is not empty and either holds a potion or exactly one of
        // the stored and incoming liquids is lava; for example, lava into 4 levels of water mixes,
        // but powder snow into water does not.
        boolean mixed = CauldronBlockHandlers.fill(block) > 0 && (CauldronBlockHandlers.contents(block).potion() != null
                || incoming == Bucket.LAVA && current != Bucket.LAVA
                || incoming != Bucket.LAVA && current == Bucket.LAVA);
        SoundType sound = mixed ? SoundTypes.CAULDRON_EXPLODE :
                switch (incoming) {
                    case LAVA -> SoundTypes.BUCKET_EMPTY_LAVA;
                    case POWDER_SNOW -> SoundTypes.BUCKET_EMPTY_POWDER_SNOW;
                    default -> SoundTypes.CAULDRON_FILLWATER;
                };
        // The empty bucket is the default result, and event listeners may replace it or cancel the
        // pour.
        ItemStack output = bucketResult(block, player, face, item, ItemStack.from(ItemTypes.BUCKET), true);
        if (output == null) {
            return;
        }
        // Mixing empties the cauldron to water level 0; otherwise it holds a full level of the
        // poured liquid.
        BlockState updated = CauldronBlockHandlers.state(mixed ? Bucket.WATER : incoming,
                mixed ? 0 : FULL);
        exchange(block, player, item, output, 1, updated, CauldronContents.PLAIN,
                CauldronChangeReason.BUCKET_EMPTY, sound, ExchangeMode.CONTAINER);
    }

    private static boolean fillBucket(
            Block block,
            Player player,
            Direction face,
            ItemStack item
    ) {
        // Only a full cauldron with plain contents can be scooped, so dyed water and potions stay
        // in place.
        if (CauldronBlockHandlers.fill(block) != FULL || !CauldronBlockHandlers.contents(block)
                .equals(CauldronContents.PLAIN)) {
            return false;
        }
        Bucket current = CauldronBlockHandlers.content(block);
        ItemType filled = switch (current) {
            case LAVA -> ItemTypes.LAVA_BUCKET;
            case POWDER_SNOW -> ItemTypes.POWDER_SNOW_BUCKET;
            default -> ItemTypes.WATER_BUCKET;
        };
        SoundType sound = switch (current) {
            case LAVA -> SoundTypes.BUCKET_FILL_LAVA;
            case POWDER_SNOW -> SoundTypes.BUCKET_FILL_POWDER_SNOW;
            default -> SoundTypes.CAULDRON_TAKEWATER;
        };
        ItemStack output = bucketResult(block, player, face, item, ItemStack.from(filled), false);
        // A cancelled or outdated event still counts as handled, so no other rule runs for this
        // click.
        if (output == null) {
            return true;
        }
        // Scooping leaves an empty water cauldron, whichever liquid was taken.
        exchange(block, player, item, output, 1,
                CauldronBlockHandlers.state(Bucket.WATER, 0), CauldronContents.PLAIN,
                CauldronChangeReason.BUCKET_FILL, sound, ExchangeMode.CONTAINER);
        return true;
    }

    private static @Nullable ItemStack bucketResult(
            Block block,
            Player player,
            Direction face,
            ItemStack item,
            ItemStack output,
            boolean empty
    ) {
        // Snapshot taken before the event fires, so changes made by listeners can be detected.
        CauldronContents previous = CauldronBlockHandlers.contents(block);
        PlayerBucketEvent event = empty ? new PlayerBucketEmptyEvent(player, block, block, face, item, output) :
                new PlayerBucketFillEvent(player, block, block, face, item, output);
        block.getLevel().getServer().getEventManager().fire(event);
        // The result is dropped when the event is cancelled, or when a listener changed the block
        // state or the stored contents, because the computed update would then no longer match the
        // cauldron.
        if (event.isCancelled() || block.getLevel().getBlockState(block.getPosition()) != block.getState() ||
                !previous.equals(CauldronBlockHandlers.contents(block))) {
            return null;
        }
        // Listeners may have replaced the item, so the event's stack is returned.
        return event.getItemStack();
    }

    private static boolean fillBottle(Block block, Player player, ItemStack item) {
        // Needs at least one bottle's worth of water, so a level of 1 refuses.
        if (CauldronBlockHandlers.fill(block) < BOTTLE || CauldronBlockHandlers.content(block) != Bucket.WATER) {
            return false;
        }
        CauldronContents stored = CauldronBlockHandlers.contents(block);
        // Plain or dyed water gives a water potion, and the bottle takes the stored form; for
        // example, stored splash water yields a splash potion of water.
        PotionType potion = stored.potion() == null ? PotionTypes.WATER : stored.potion();
        ItemType type = potionItem(stored.form());
        ItemStack output = ItemStack.builder(type)
                .setData(ItemDataComponents.POTION_TYPE, potion)
                .build();
        // Level 6 becomes 4, for example, and the stored contents are passed on unchanged.
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER,
                CauldronBlockHandlers.fill(block) - BOTTLE);
        SoundType sound = stored.potion() == null ? SoundTypes.CAULDRON_TAKEWATER :
                SoundTypes.CAULDRON_TAKEPOTION;
        exchange(block, player, item, output, 1, updated, stored,
                CauldronChangeReason.BOTTLE_FILL, sound, ExchangeMode.CONTAINER);
        return true;
    }

    private static boolean emptyBottle(
            Block block,
            Player player,
            ItemStack item,
            PotionForm form
    ) {
        int level = CauldronBlockHandlers.fill(block);
        // Lava or powder snow refuses potions, while an empty cauldron accepts any.
        if (level > 0 && CauldronBlockHandlers.content(block) != Bucket.WATER) {
            return false;
        }
        PotionType potion = item.getOrDefault(ItemDataComponents.POTION_TYPE, PotionTypes.WATER);
        // A drinkable water bottle counts as plain water, so it tops up plain water without
        // mixing.
        CauldronContents incoming = potion == PotionTypes.WATER && form == PotionForm.DRINKABLE ?
                CauldronContents.PLAIN : new CauldronContents(potion, form, null);
        CauldronContents stored = CauldronBlockHandlers.contents(block);
        // In a non-empty cauldron, any difference in potion type or form mixes; the color is not
        // compared.
        boolean mixed = level > 0 && (stored.potion() != incoming.potion() ||
                stored.form() != incoming.form());
        // A full cauldron refuses a matching bottle, which stays in the player's hand.
        if (!mixed && level == FULL) {
            return false;
        }
        // Level 4 plus a bottle gives 6, and level 5 is capped at 6; mixing empties the cauldron
        // to 0.
        int updatedLevel = mixed ? 0 : Math.min(FULL, level + BOTTLE);
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER, updatedLevel);
        CauldronContents updatedContents = mixed ? CauldronContents.PLAIN : incoming;
        SoundType sound = mixed ? SoundTypes.CAULDRON_EXPLODE :
                incoming.potion() == null ? SoundTypes.CAULDRON_FILLWATER :
                        SoundTypes.CAULDRON_FILLPOTION;
        exchange(block, player, item, ItemStack.from(ItemTypes.GLASS_BOTTLE), 1, updated,
                updatedContents, CauldronChangeReason.BOTTLE_EMPTY, sound, ExchangeMode.CONTAINER);
        return true;
    }

    private static boolean dyeEquipment(
            Block block,
            Player player,
            ItemStack item,
            CauldronContents stored
    ) {
        Integer color = stored.color();
        // Without dye in the water there is nothing to do, unless the item already carries a color
        // to wash off.
        if (color == null && item.get(ItemDataComponents.DYED_COLOR) == null) {
            return false;
        }
        // Only one item is changed, even from a stack, and exchange leaves the rest in the hand.
        ItemStackBuilder builder = item.toBuilder().amount(1);
        CauldronChangeReason reason;
        SoundType sound;
        int cost;
        // Plain water washes the color off for one level, while dyed water applies its color for
        // DYE_COST levels.
        if (color == null) {
            builder.removeData(ItemDataComponents.DYED_COLOR);
            reason = CauldronChangeReason.ARMOR_WASH;
            sound = SoundTypes.CAULDRON_CLEANARMOR;
            cost = 1;
        } else {
            builder.setData(ItemDataComponents.DYED_COLOR, color);
            reason = CauldronChangeReason.ARMOR_DYE;
            sound = SoundTypes.CAULDRON_DYEARMOR;
            cost = DYE_COST;
        }
        // Clamped at zero, so dyeing with only one level left still works and empties the
        // cauldron.
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER,
                Math.max(0, CauldronBlockHandlers.fill(block) - cost));
        exchange(block, player, item, builder.build(), 1, updated, stored, reason, sound,
                ExchangeMode.TRANSFORM);
        return true;
    }

    private static boolean wash(Block block, Player player, ItemStack item) {
        BannerData banner = item.get(ItemDataComponents.BANNER_DATA);
        // Only banners with at least one pattern are washed; subList drops the last pattern in the
        // list, so three patterns become the first two.
        if (banner != null && !banner.getPatterns().isEmpty()) {
            BannerData washed = BannerData.of(banner.getType(), banner.getBase(),
                    banner.getPatterns().subList(0, banner.getPatterns().size() - 1));
            ItemStack output = item.toBuilder().amount(1)
                    .setData(ItemDataComponents.BANNER_DATA, washed).build();
            BlockState updated = CauldronBlockHandlers.state(Bucket.WATER,
                    CauldronBlockHandlers.fill(block) - 1);
            exchange(block, player, item, output, 1, updated, CauldronContents.PLAIN,
                    CauldronChangeReason.BANNER_WASH, SoundTypes.CAULDRON_CLEANBANNER,
                    ExchangeMode.COPY);
            return true;
        }
        if (DYED_SHULKERS.contains(item.getType())) {
            // The box becomes the undyed type and loses its block state and color data on the way.
            ItemStack output = item.toBuilder()
                    .itemType(ItemTypes.UNDYED_SHULKER_BOX)
                    .amount(1)
                    .removeData(ItemDataComponents.BLOCK_STATE)
                    .removeData(ItemDataComponents.COLOR)
                    .build();
            BlockState updated = CauldronBlockHandlers.state(Bucket.WATER,
                    CauldronBlockHandlers.fill(block) - 1);
            // The null sound means no effect is played for washing a shulker box.
            exchange(block, player, item, output, 1, updated, CauldronContents.PLAIN,
                    CauldronChangeReason.SHULKER_WASH, null, ExchangeMode.COPY);
            return true;
        }
        return false;
    }

    private static boolean tipArrows(
            Block block,
            Player player,
            ItemStack item,
            CauldronContents stored
    ) {
        int level = CauldronBlockHandlers.fill(block);
        // Only arrows not yet tipped are accepted, and only when at least 2 levels of potion
        // remain.
        if (item.getType() != ItemTypes.ARROW || item.get(ItemDataComponents.POTION_TYPE) != null ||
                level < BOTTLE) {
            return false;
        }
        // A full cauldron tips 64 arrows, otherwise 16 per whole bottle: level 4 gives 32 and
        // level 3 gives 16.
        int capacity = level == FULL ? 64 : (level / BOTTLE) * 16;
        int count = Math.min(item.getCount(), capacity);
        // Charges 2 levels per started group of 16, capped at the current level: 40 arrows from
        // level 6 cost min(6, 3*2) = 6, while 10 arrows cost 2 and leave 4.
        int cost = Math.min(level, ((count + 15) / 16) * BOTTLE);
        ItemStack output = item.toBuilder().amount(count)
                .setData(ItemDataComponents.POTION_TYPE, stored.potion()).build();
        BlockState updated = CauldronBlockHandlers.state(Bucket.WATER, level - cost);
        // The tipped count is passed so exchange takes exactly that many arrows from the hand and
        // gives the tipped ones separately.
        exchange(block, player, item, output, count, updated, stored,
                CauldronChangeReason.ARROW_TIP, SoundTypes.CAULDRON_TAKEPOTION,
                ExchangeMode.CONTAINER);
        return true;
    }

    private static void exchange(
            Block block,
            Player player,
            ItemStack input,
            ItemStack output,
            int count,
            BlockState updated,
            CauldronContents contents,
            CauldronChangeReason reason,
            @Nullable SoundType sound,
            ExchangeMode mode
    ) {
        // Stops if the held item changed since the click or the cauldron change was refused; in
        // that case the inventory is untouched and no effect plays.
        if (!player.getInventory().getSelectedItem().equals(input) ||
                !CauldronBlockHandlers.change(block, player, reason, updated, contents)) {
            return;
        }
        // Creative players keep their item except in TRANSFORM mode, which always falls through to
        // the consuming branches.
        if (player.isCreative() && mode != ExchangeMode.TRANSFORM) {
            // COPY always gives the result, while CONTAINER gives it only when the inventory lacks
            // it, so repeated bucket use does not pile up buckets.
            if (!output.isEmpty() && (mode == ExchangeMode.COPY ||
                    !player.getInventory().contains(output))) {
                give(player, output);
            }
        } else if (input.getCount() == count) {
            // Using up the whole held stack swaps it directly for the output.
            player.getInventory().setSelectedItem(output);
        } else {
            // Otherwise the held stack shrinks by count, and the output goes into the inventory.
            player.getInventory().setSelectedItem(input.toBuilder().amount(input.getCount() - count).build());
            give(player, output);
        }
        if (sound != null) {
            playEffect(block, sound, contents);
        }
    }

    private static void playEffect(
            Block block,
            SoundType sound,
            CauldronContents previous
    ) {
        // Re-read so the effect reflects the state after the change.
        Block refreshed = block.refresh();
        CauldronContents current = CauldronBlockHandlers.contents(refreshed);
        // If the cauldron is plain now, the contents passed in supply the color.
        CauldronContents colored = current.equals(CauldronContents.PLAIN) ? previous : current;
        int color = 0;
        if (colored.color() != null) {
            color = colored.color();
        }
        // Any other block type counts as level 0.
        int fill = refreshed.getState().getType() == BlockTypes.CAULDRON ?
                CauldronBlockHandlers.fill(refreshed) : 0;
        // The effect rises 1.5/16 of a block per level from a base of 6/16: level 0 sits at 0.375
        // and level 6 at 0.9375 above the block.
        Vector3f position = block.getPosition().toFloat().add(0.5f,
                (6f + 1.5f * fill) / 16f, 0.5f);
        // A CloudLevel sends a combined sound-and-color packet to the chunk; other levels only
        // play the sound.
        if (block.getLevel() instanceof CloudLevel level) {
            level.addChunkPacket(position, LevelEffectPacketFactory
                    .cauldronInteraction(position, sound, color));
        } else {
            block.getLevel().playSound(position, sound);
        }
        // Particles only accompany pouring in a potion.
        if (sound == SoundTypes.CAULDRON_FILLPOTION && current.potion() != null) {
            block.getLevel().spawnParticleEffect(potionParticles(current.potion()), position);
        }
    }

    private static ParticleEmitter potionParticles(PotionType potion) {
        // The effect colors are combined into a packed RGB int, with a fixed fallback when none is
        // found.
        int color = CloudPotionColor.calculateEffects(potion.getEffects()).orElse(0x2828FF);
        // Each 8-bit channel is scaled into the range 0..1; for example, 0xFF8000 gives r 1.0, g
        // about 0.502 and b 0.
        ParticleStruct tint = new ParticleStruct(Map.of(
                "r", new ParticleNumber(((color >> 16) & 0xff) / 255f),
                "g", new ParticleNumber(((color >> 8) & 0xff) / 255f),
                "b", new ParticleNumber((color & 0xff) / 255f),
                "a", new ParticleNumber(1f)
        ));
        return new ParticleEmitter(ParticleEmitterTypes.CAULDRON_SPELL_EMITTER, null, Map.of(
                "variable.particlecount", new ParticleNumber(10f),
                "variable.color", tint
        ));
    }

    private static void give(Player player, ItemStack item) {
        // There is nothing to give for an empty stack.
        if (item.isEmpty()) {
            return;
        }
        // Whatever addItem returns as not fitting is dropped at the player's position.
        for (ItemStack remaining : player.getInventory().addItem(item)) {
            player.getLevel().dropItem(player.getPosition(), remaining);
        }
    }

    /**
     * Maps a stored form back to the potion item that carries it.
     */
    private static ItemType potionItem(PotionForm form) {
        return switch (form) {
            case DRINKABLE -> ItemTypes.POTION;
            case SPLASH -> ItemTypes.SPLASH_POTION;
            case LINGERING -> ItemTypes.LINGERING_POTION;
        };
    }

    /**
     * Sets how exchange treats creative players: CONTAINER gives the output only if it is missing,
     * TRANSFORM consumes the item as in survival, and COPY always gives the output.
     */
    private enum ExchangeMode {
        CONTAINER,
        TRANSFORM,
        COPY
    }
}
