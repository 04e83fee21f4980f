/*
 * Models a per-axis affine offset, minimum + index * step, where each axis's index is a 4-bit
 * value hashed from a block's x and z only. fromSamples fits each axis from the two sampled
 * extremes and checks every sample against that fit. apply hashes the target position into three
 * packed indices and moves a shape by the three axis values.
 */
package org.dravavex.server.block;

import java.util.List;

import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * Affine per-axis model offset fitted from native samples. The 4-bit index of each axis is derived deterministically from the
 * block's horizontal position; the fitted function is validated against every sample.
 */
public record BlockModelOffset(Axis x, Axis y, Axis z) {

    /**
     * Largest allowed gap between the fitted and the observed offset on any axis.
     */
    private static final double TOLERANCE = 2.0E-5;

    public static BlockModelOffset fromSamples(List<Sample> samples, String name) {
        // Two samples is the minimum, but fitAxis also needs them to hash to different indices on
        // every axis.
        if (samples.size() < 2) {
            throw new IllegalArgumentException("Insufficient model-position samples for " + name);
        }
        return new BlockModelOffset(
                fitAxis(samples, 0, name),
                fitAxis(samples, 1, name),
                fitAxis(samples, 2, name)
        );
    }

    public VoxelShape apply(VoxelShape shape, Vector3i position) {
        if (shape.isEmpty()) {
            return shape;
        }
        // Bits 8-11 hold the x index, 4-7 the y index and 0-3 the z index, matching the shifts
        // fitAxis uses.
        int indices = indices(position);
        return shape.move(
                x.value(indices >>> 8),
                y.value((indices >>> 4) & 0xF),
                z.value(indices & 0xF)
        );
    }

    /**
     * The line runs through the samples at the lowest and highest index, and the first sample
     * found wins ties. Example: value 0.1 at index 2 and 0.4 at index 8 give step 0.05 and minimum
     * 0.0. Every other sample must then lie within TOLERANCE of minimum + index * step.
     */
    private static Axis fitAxis(List<Sample> samples, int axis, String name) {
        int minimumIndex = 16;
        int maximumIndex = -1;
        double minimumValue = 0;
        double maximumValue = 0;
        int shift = (2 - axis) * 4;
        for (Sample sample : samples) {
            int index = (indices(sample.position()) >>> shift) & 0xF;
            double value = sampleOffset(sample, axis);
            if (index < minimumIndex) {
                minimumIndex = index;
                minimumValue = value;
            }
            if (index > maximumIndex) {
                maximumIndex = index;
                maximumValue = value;
            }
        }
        if (minimumIndex == maximumIndex) {
            throw new IllegalArgumentException("Insufficient model-position index coverage for " + name);
        }
        double step = (maximumValue - minimumValue) / (maximumIndex - minimumIndex);
        Axis fitted = new Axis(minimumValue - minimumIndex * step, step);
        for (Sample sample : samples) {
            int index = (indices(sample.position()) >>> shift) & 0xF;
            double observed = sampleOffset(sample, axis);
            if (Math.abs(fitted.value(index) - observed) > TOLERANCE) {
                throw new IllegalArgumentException(
                        "Unsupported model-position function for " + name + " on axis " + axis + " at " + sample.position()
                );
            }
        }
        return fitted;
    }

    /**
     * The offset is the native result minus the block coordinate, computed in double.
     */
    private static double sampleOffset(Sample sample, int axis) {
        return switch (axis) {
            case 0 -> (double) sample.nativeResult().getX() - sample.position().getX();
            case 1 -> (double) sample.nativeResult().getY() - sample.position().getY();
            case 2 -> (double) sample.nativeResult().getZ() - sample.position().getZ();
            default -> throw new IllegalArgumentException("Unknown axis: " + axis);
        };
    }

    /**
     * Deterministic: mixes x and z with multiply and xor steps, then truncates the mix to an int
     * and sign-extends it to seed a two-word generator. It then draws three successive 4-bit
     * values from the top bits, the first drawn landing in the highest nibble, so the result stays
     * within 0 to 4095.
     */
    private static int indices(Vector3i position) {
        long mixed = position.getX() * 3_129_871L ^ position.getZ() * 116_129_781L;
        mixed *= mixed * 42_317_861L + 11;
        long state0 = (int) (mixed >>> 16) ^ 0x6A09E667F3BCC909L;
        long low = mix(state0);
        long high = mix(state0 + 0x9E3779B97F4A7C15L);
        int indices = 0;
        for (int axis = 0; axis < 3; axis++) {
            long random = Long.rotateLeft(low + high, 17) + low;
            indices = indices * 16 + (int) (random >>> 60);
            high ^= low;
            low = Long.rotateLeft(low, 49) ^ high ^ (high << 21);
            high = Long.rotateLeft(high, 28);
        }
        return indices;
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    public record Sample(Vector3i position, Vector3f nativeResult) {
    }

    /**
     * Rejects offsets whose value at index 0 or 15 is not finite as a float; because the value is
     * linear, this covers the whole 4-bit index range.
     */
    public record Axis(double minimum, double step) {
        public Axis {
            if (!Double.isFinite(minimum) || !Double.isFinite(step) || !Float.isFinite((float) minimum) ||
                    !Float.isFinite((float) (minimum + 15 * step))) {
                throw new IllegalArgumentException("Model offsets must be finite");
            }
        }

        public float value(int index) {
            return (float) (minimum + index * step);
        }
    }
}
