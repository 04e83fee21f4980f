package org.dravavex.api.level.sound;

/**
 * A sound the client can play, named as in the client's sound definitions. The constants are in
 * {@link SoundTypes} and are compared by identity.
 */
public final class SoundType {

    private final String name;

    /**
     * Package-private so that only SoundTypes makes instances, which keeps comparing sounds by
     * identity sound.
     */
    SoundType(String name) {
        this.name = name;
    }

    /**
     * The name of the sound in the client's sound definitions, such as {@code cauldron.explode}.
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
