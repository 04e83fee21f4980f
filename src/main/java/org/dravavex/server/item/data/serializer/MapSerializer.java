package org.dravavex.server.item.data.serializer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

public class MapSerializer implements ItemDataComponentSerializer<Long> {

    private static final String TAG_ID = "map_uuid";

    @Override
    public void serialize(ItemStack item, NbtMapBuilder builder, Long mapId) {
        // map_uuid always holds the full long id.
        builder.putLong(TAG_ID, mapId);
        // The name index is only written when the id fits in a non-negative int
        if (mapId >= 0 && mapId <= Integer.MAX_VALUE) {
            builder.putInt("map_name_index", mapId.intValue());
        }

        // The tracking flag is stored as byte 1 or 0, and 0 when the component is absent.
        builder.putByte("map_display_players", (byte) (item.getOrDefault(ItemDataComponents.MAP_TRACKING_POSITION, false) ? 1 : 0));
    }

    @Override
    public Long deserialize(Identifier itemId, NbtMap dataTag) {
        // Without map_uuid the item has no map id, so null is returned.
        if (!dataTag.containsKey(TAG_ID)) {
            return null;
        }

        return dataTag.getLong(TAG_ID);
    }

    /**
     * Reads back the tracking flag that {@link MapSerializer} writes with the map id, and writes it
     * for an item without an id too, such as an empty locator map. A flag that is off reads as none,
     * which is what an item without the flag is written as.
     */
    public static class Tracking implements ItemDataComponentSerializer<Boolean> {

        private static final String TAG_TRACKING = "map_display_players";

        @Override
        public void serialize(ItemStack item, NbtMapBuilder builder, Boolean tracking) {
            builder.putByte(TAG_TRACKING, (byte) (tracking ? 1 : 0));
        }

        @Override
        public @Nullable Boolean deserialize(Identifier itemId, NbtMap dataTag) {
            return dataTag.getByte(TAG_TRACKING) != 0 ? true : null;
        }
    }
}
