/*
 * Keeps per-world time as a whole tick count plus a fractional remainder in [0, 1). Each tick adds
 * the rate to the remainder and moves the whole part into totalTicks, unless the clock is paused.
 */
package org.dravavex.server.level;

import lombok.Getter;
import lombok.Setter;

/**
 * Per-world simulation clock that advances by a possibly fractional rate each tick.
 */
@Getter
public class LevelClock {

    private long totalTicks;
    private float partialTick;
    private float rate = 1.0f;
    @Setter
    private boolean paused;

    public void setTotalTicks(long totalTicks) {
        this.totalTicks = totalTicks;
        // Clearing the fraction makes the new total exact.
        this.partialTick = 0f;
    }

    public void setPartialTick(float partialTick) {
        if (!Float.isFinite(partialTick) || partialTick < 0f || partialTick >= 1f) {
            throw new IllegalArgumentException("Partial clock tick must be in [0, 1)");
        }
        this.partialTick = partialTick;
    }

    public void setRate(float rate) {
        // NaN, infinities, zero and negative rates all fail this check.
        if (!Float.isFinite(rate) || rate < 0.00001f || rate > 1000f) {
            throw new IllegalArgumentException("Clock rate must be between 0.00001 and 1000");
        }
        this.rate = rate;
    }

    public void tick() {
        if (paused) {
            return;
        }
        // From 0.75 at rate 0.5, next is 1.25: one whole tick is added and 0.25 remains; at rate
        // 2.5 from 0, two are added and 0.5 remains.
        float next = partialTick + rate;
        int wholeTicks = (int) Math.floor(next);
        // addExact throws ArithmeticException instead of wrapping on overflow.
        totalTicks = Math.addExact(totalTicks, wholeTicks);
        partialTick = next - wholeTicks;
    }

    public LevelClock copy() {
        LevelClock copy = new LevelClock();
        copy.totalTicks = totalTicks;
        copy.partialTick = partialTick;
        copy.rate = rate;
        copy.paused = paused;
        return copy;
    }
}
