package org.dravavex.server.item.data.serializer;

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
        // The name index is only written when the id fits in an int
        if (mapId >= 0 && mapId <= (long) Integer.MAX_VALUE) {
            builder.putInt("map_name_index", mapId.intValue());
        }

        // The tracking flag is stored as byte 1 or 0, and 0 when the component is absent.
        byte location = (byte) (item.getOrDefault(ItemDataComponents.MAP_TRACKING_POSITION, false) ? 1 : 0);
        builder.putByte("map_display_players", location);
    }

    @Override
    public Long deserialize(Identifier componentId, NbtMap dataTag) {
        // Without map_uuid the item has no map id, so null is returned.
        if (!dataTag.containsKey(TAG_ID)) {
            return null;
        }

        return dataTag.getLong(TAG_ID);
    }
}
