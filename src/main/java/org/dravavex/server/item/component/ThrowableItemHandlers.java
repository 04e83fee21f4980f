package org.dravavex.server.item.component;

import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.packet.LevelSoundEventPacket;
import org.dravavex.server.player.CloudPlayer;

/**
 * Throwing: the motion a thrown item leaves the player's eyes with, and the sound of the throw.
 */
@UtilityClass
public final class ThrowableItemHandlers {

    /**
     * The player's look direction at the speed, in blocks a tick, scattered by the inaccuracy.
     */
    public static Vector3f launchMotion(CloudPlayer player, float speed, float inaccuracy) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Each axis gets Gaussian noise with a standard deviation of 0.0075 × inaccuracy, e.g.
        // 0.0075 for an inaccuracy of 1. The noise is added before scaling by speed, so the spread
        // grows with the speed.
        float scatter = 0.0075f * inaccuracy;
        return player.getDirectionVector().add((float) random.nextGaussian() * scatter,
                (float) random.nextGaussian() * scatter, (float) random.nextGaussian() * scatter).mul(speed);
    }

    public static void playThrowSound(CloudPlayer player, SoundEvent sound) {
        LevelSoundEventPacket packet = new LevelSoundEventPacket();
        packet.setSound(sound);
        packet.setPosition(player.getPosition());
        // The sound is attributed to the player entity type.
        packet.setIdentifier("minecraft:player");
        // Only players who see the chunk at the player's position hear it.
        player.getLevel().addChunkPacket(player.getPosition(), packet);
    }
}
