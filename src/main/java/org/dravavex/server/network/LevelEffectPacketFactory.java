package org.dravavex.server.network;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.LevelEventPacket;
import org.dravavex.protocol.bedrock.packet.PlaySoundPacket;

/**
 * Packets for effects the client plays at a position: level events with their own sound and
 * particles.
 */
@UtilityClass
public class LevelEffectPacketFactory {

    /**
     * The level event that shows a plant growing from bone meal.
     */
    static final int EVENT_CROP_GROWTH = 2005;

    /**
     * The cauldron's level events by the sound each plays; the client shows the splash in the
     * colour given as the event data.
     */
    private static final Map<SoundType, Integer> CAULDRON_EVENTS = Map.of(
            SoundTypes.CAULDRON_EXPLODE, 3500,
            SoundTypes.CAULDRON_DYEARMOR, 3501,
            SoundTypes.CAULDRON_CLEANARMOR, 3502,
            SoundTypes.CAULDRON_FILLPOTION, 3503,
            SoundTypes.CAULDRON_TAKEPOTION, 3504,
            SoundTypes.CAULDRON_FILLWATER, 3505,
            SoundTypes.CAULDRON_TAKEWATER, 3506,
            SoundTypes.CAULDRON_ADDDYE, 3507,
            SoundTypes.CAULDRON_CLEANBANNER, 3508
    );

    public static BedrockPacket cropGrowth(Vector3i position) {
        LevelEventPacket packet = new LevelEventPacket();
        packet.setType(EVENT_CROP_GROWTH);
        // The centre of the block: (3, 70, -2) becomes (3.5, 70.5, -1.5).
        packet.setPosition(position.toFloat().add(0.5f, 0.5f, 0.5f));
        return packet;
    }

    /**
     * The cauldron event for the sound, with the colour (0xRRGGBB) as its data; a sound that is
     * no cauldron event, such as emptying a lava bucket, is played as a plain sound.
     */
    public static BedrockPacket cauldronInteraction(Vector3f position, SoundType sound, int color) {
        // For a plain sound the colour is not used; it plays at full volume and normal pitch.
        Integer event = CAULDRON_EVENTS.get(sound);
        if (event == null) {
            PlaySoundPacket packet = new PlaySoundPacket();
            packet.setSound(sound.getName());
            packet.setPosition(position);
            packet.setVolume(1);
            packet.setPitch(1);
            return packet;
        }
        LevelEventPacket packet = new LevelEventPacket();
        packet.setType(event);
        packet.setPosition(position);
        // Example: pure red, 0xFF0000, is sent as the data 16711680.
        packet.setData(color);
        return packet;
    }
}
