package org.dravavex.api.item;

import java.util.List;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.util.Identifier;

/**
 * The kinds of data item stacks carry.
 */
public final class ItemDataComponents {

    /**
     * The id of the map a filled map shows.
     */
    public static final ItemDataComponentType<Long> MAP_ID = type("minecraft:map_id", Long.class);
    /**
     * Whether a map shows player markers.
     */
    public static final ItemDataComponentType<Boolean> MAP_TRACKING_POSITION =
            type("minecraft:map_tracking_position", Boolean.class);
    public static final ItemDataComponentType<String> CUSTOM_NAME = type("minecraft:custom_name", String.class);
    public static final ItemDataComponentType<Integer> OMINOUS_BOTTLE_AMPLIFIER =
            type("minecraft:ominous_bottle_amplifier", Integer.class);
    /**
     * The potion of a potion item or a tipped arrow.
     */
    public static final ItemDataComponentType<PotionType> POTION_TYPE = type("minecraft:potion_type", PotionType.class);
    /**
     * The colour of dyed leather equipment as 0xRRGGBB.
     */
    public static final ItemDataComponentType<Integer> DYED_COLOR = type("minecraft:dyed_color", Integer.class);
    /**
     * BannerData is immutable, so a stack's banner look can't change after the stack is built.
     */
    public static final ItemDataComponentType<BannerData> BANNER_DATA = type("minecraft:banner_data", BannerData.class);
    /**
     * The block state an item places, such as the colour state of a shulker box.
     */
    public static final ItemDataComponentType<BlockState> BLOCK_STATE = type("minecraft:block_state", BlockState.class);
    /**
     * The colour of a coloured item as 0xRRGGBB.
     */
    public static final ItemDataComponentType<Integer> COLOR = type("minecraft:color", Integer.class);
    /**
     * The block types an adventure-mode player may break with the item.
     */
    public static final ItemDataComponentType<List<BlockType>> CAN_DESTROY = listType("minecraft:can_destroy");
    /**
     * The element type is not checked at runtime: the component's class is the raw List, so a list
     * of any elements passes as its value.
     */
    public static final ItemDataComponentType<List<Enchantment>> ENCHANTMENTS = listType("minecraft:enchantments");
    /**
     * The durability an item has lost.
     */
    public static final ItemDataComponentType<Integer> DAMAGE = type("minecraft:damage", Integer.class);

    /**
     * Throws so that no instance exists, even one made through reflection; the class only holds
     * constants.
     */
    private ItemDataComponents() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Runs once for each constant, while this class initializes.
     */
    private static <T> ItemDataComponentType<T> type(String id, Class<T> valueType) {
        return ItemDataComponentType.of(Identifier.parse(id), valueType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <E> ItemDataComponentType<List<E>> listType(String id) {
        // A class object cannot carry the element type, so the raw List class stands in for it.
        return (ItemDataComponentType) ItemDataComponentType.of(Identifier.parse(id), List.class);
    }
}
