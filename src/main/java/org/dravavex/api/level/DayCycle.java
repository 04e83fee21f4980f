package org.dravavex.api.level;

import lombok.experimental.UtilityClass;

/**
 * The day of a level: 24000 ticks, starting at sunrise.
 */
@UtilityClass
public class DayCycle {

    public static final int DAY_LENGTH = 24000;

    /**
     * The time within the day, 0 to 23999, of a level time; a negative time counts back from 0.
     */
    public static int timeOfDay(long time) {
        // floorMod, unlike %, never gives a negative result: -1 gives 23999 and 25000 gives 1000.
        return Math.floorMod(time, DAY_LENGTH);
    }
}
