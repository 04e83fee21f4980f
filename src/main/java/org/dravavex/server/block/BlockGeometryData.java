/*
 * Parses a nested map and list geometry description for one block state into a collision shape and
 * an outline shape, each either fixed or positioned relative to a model base. read checks each
 * shape's coordinate space. When either shape is positioned, it reads the model-position samples
 * and verifies each sample's observed boxes against the base shape shifted by that sample's native
 * result. It then fits one BlockModelOffset from those samples and attaches it to whichever shapes
 * are positioned. Any missing, mistyped, non-finite or mismatched entry throws
 * IllegalArgumentException naming its path.
 */
package org.dravavex.server.block;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.collision.CloudVoxelShapes;

/**
 * Immutable shapes and, separately, positional model offsets for a block state. Native sample results are used to fit the
 * offset function and to verify it against the observed collision and outline shapes.
 */
public record BlockGeometryData(VoxelShape collisionShape, VoxelShape outlineShape, @Nullable BlockModelOffset collisionOffset,
        @Nullable BlockModelOffset outlineOffset) {

    /**
     * Maximum per-coordinate difference allowed between a translated base box and an observed
     * sample box.
     */
    private static final float TOLERANCE = 2.0E-5F;

    /**
     * name prefixes every error path and is passed on to offset fitting for its messages.
     */
    public static BlockGeometryData read(Object value, String name) {
        Map<?, ?> geometry = object(value, name + ".geometry");
        ShapeData collision = readShape(geometry.get("collision"), true, name + ".collision");
        ShapeData outline = readShape(geometry.get("outline"), false, name + ".outline");

        // With both shapes sampled, no modelPosition entry is read and both offsets are null.
        if (!collision.positioned() && !outline.positioned()) {
            return new BlockGeometryData(collision.shape(), outline.shape(), null, null);
        }

        // The same fitted offset is shared by both positioned shapes, while a sampled shape gets
        // null instead.
        List<BlockModelOffset.Sample> samples = readSamples(geometry.get("modelPosition"), collision, outline, name);
        BlockModelOffset offset = BlockModelOffset.fromSamples(samples, name);
        return new BlockGeometryData(
                collision.shape(),
                outline.shape(),
                collision.positioned() ? offset : null,
                outline.positioned() ? offset : null
        );
    }

    /**
     * Collision shapes come from a "boxes" array holding any number of boxes, and outline shapes
     * from a single "box". The space check runs after the shape is parsed, so a malformed box is
     * reported before an unsupported space.
     */
    private static ShapeData readShape(Object value, boolean collision, String path) {
        Map<?, ?> shape = object(value, path);
        VoxelShape geometry = collision ?
                boxes(shape.get("boxes"), path + ".boxes") :
                CloudVoxelShapes.fromBoxes(box(shape.get("box"), path + ".box"));
        return new ShapeData(geometry, positioned(shape, path));
    }

    /**
     * Each sample adds its block position and native result to the fit and is checked box by box
     * against each positioned shape, so an inconsistent sample fails here before fitting begins.
     * An empty samples list passes this loop and is then rejected by fromSamples, which needs at
     * least two.
     */
    private static List<BlockModelOffset.Sample> readSamples(Object value, ShapeData collision, ShapeData outline, String name) {
        String path = name + ".modelPosition";
        Map<?, ?> model = object(value, path);
        List<BlockModelOffset.Sample> samples = new ArrayList<>();
        List<?> observations = list(model.get("samples"), path + ".samples");
        for (int index = 0; index < observations.size(); index++) {
            String samplePath = path + ".samples[" + index + "]";
            Map<?, ?> sample = object(observations.get(index), samplePath);
            Vector3i position = blockPosition(sample.get("position"), samplePath + ".position");
            Vector3f nativeResult = vector(sample.get("nativeResult"), samplePath + ".nativeResult");
            samples.add(new BlockModelOffset.Sample(position, nativeResult));

            if (collision.positioned()) {
                VoxelShape observed = boxes(sample.get("collisionBoxes"), samplePath + ".collisionBoxes");
                verify(collision.shape(), observed, nativeResult, samplePath);
            }
            if (outline.positioned()) {
                VoxelShape observed = CloudVoxelShapes.fromBoxes(box(sample.get("outlineBox"), samplePath + ".outlineBox"));
                verify(outline.shape(), observed, nativeResult, samplePath);
            }
        }
        return samples;
    }

    /**
     * "sampled" marks a fixed shape. The only other accepted combination is space "model_base"
     * with translation "native_result"; anything else, including absent keys, throws.
     */
    private static boolean positioned(Map<?, ?> shape, String name) {
        if ("sampled".equals(shape.get("space"))) {
            return false;
        }
        if (!"model_base".equals(shape.get("space")) || !"native_result".equals(shape.get("translation"))) {
            throw new IllegalArgumentException("Unsupported geometry coordinate space for " + name);
        }
        return true;
    }

    /**
     * Boxes are paired by their position in forEachBox order, so counts must match and the i-th
     * boxes must agree. Example: base box [0,0,0,1,1,1] with translation (0.25,0,-0.1) expects
     * [0.25,0,-0.1,1.25,1,0.9]; any coordinate off by more than TOLERANCE throws.
     */
    private static void verify(VoxelShape base, VoxelShape observed, Vector3f translation, String name) {
        List<float[]> expected = new ArrayList<>();
        List<float[]> actual = new ArrayList<>();
        base.forEachBox((x0, y0, z0, x1, y1, z1) -> expected.add(new float[]{
                x0 + translation.getX(), y0 + translation.getY(), z0 + translation.getZ(),
                x1 + translation.getX(), y1 + translation.getY(), z1 + translation.getZ()
        }));
        observed.forEachBox((x0, y0, z0, x1, y1, z1) -> actual.add(new float[]{x0, y0, z0, x1, y1, z1}));
        if (expected.size() != actual.size()) {
            throw new IllegalArgumentException("Geometry sample box count mismatch for " + name);
        }
        for (int index = 0; index < expected.size(); index++) {
            float[] expectedBox = expected.get(index);
            float[] actualBox = actual.get(index);
            for (int coordinate = 0; coordinate < 6; coordinate++) {
                if (Math.abs(expectedBox[coordinate] - actualBox[coordinate]) > TOLERANCE) {
                    throw new IllegalArgumentException("Geometry sample does not match its base shape for " + name);
                }
            }
        }
    }

    /**
     * Flattens an array of six-number boxes into one coordinate array, six floats per box in
     * source order, before building the shape.
     */
    private static VoxelShape boxes(Object value, String name) {
        List<?> boxes = list(value, name);
        float[] coordinates = new float[boxes.size() * 6];
        for (int index = 0; index < boxes.size(); index++) {
            float[] box = box(boxes.get(index), name + "[" + index + "]");
            System.arraycopy(box, 0, coordinates, index * 6, 6);
        }
        return CloudVoxelShapes.fromBoxes(coordinates);
    }

    /**
     * Requires exactly six finite numbers, each narrowed to float.
     */
    private static float[] box(Object value, String name) {
        List<?> coordinates = list(value, name);
        if (coordinates.size() != 6) {
            throw new IllegalArgumentException("Expected six box coordinates for " + name);
        }
        float[] box = new float[6];
        for (int index = 0; index < box.length; index++) {
            box[index] = number(coordinates.get(index), name + "[" + index + "]").floatValue();
        }
        return box;
    }

    private static Vector3f vector(Object value, String name) {
        List<?> coordinates = list(value, name);
        if (coordinates.size() != 3) {
            throw new IllegalArgumentException("Expected three vector coordinates for " + name);
        }
        return Vector3f.from(
                number(coordinates.get(0), name + "[0]").floatValue(),
                number(coordinates.get(1), name + "[1]").floatValue(),
                number(coordinates.get(2), name + "[2]").floatValue()
        );
    }

    /**
     * Block coordinates must be exact integers within int range. Parsing the number's string form
     * through BigDecimal means 3.0 gives 3, while 3.5 or 3e10 throws.
     */
    private static Vector3i blockPosition(Object value, String name) {
        List<?> coordinates = list(value, name);
        if (coordinates.size() != 3) {
            throw new IllegalArgumentException("Expected three block coordinates for " + name);
        }
        int[] position = new int[3];
        for (int axis = 0; axis < position.length; axis++) {
            String path = name + "[" + axis + "]";
            Number coordinate = number(coordinates.get(axis), path);
            try {
                position[axis] = new BigDecimal(coordinate.toString()).intValueExact();
            } catch (ArithmeticException | NumberFormatException exception) {
                throw new IllegalArgumentException("Invalid block coordinate for " + path, exception);
            }
        }
        return Vector3i.from(position[0], position[1], position[2]);
    }

    /**
     * Accepts any Number whose float value is finite, so NaN, infinities and doubles beyond float
     * range are rejected.
     */
    private static Number number(Object value, String name) {
        if (!(value instanceof Number number) || !Float.isFinite(number.floatValue())) {
            throw new IllegalArgumentException("Invalid geometry number for " + name);
        }
        return number;
    }

    /**
     * A null or wrongly typed entry fails with the path of that element.
     */
    private static Map<?, ?> object(Object value, String name) {
        if (!(value instanceof Map<?, ?> object)) {
            throw new IllegalArgumentException("Missing or invalid geometry object: " + name);
        }
        return object;
    }

    private static List<?> list(Object value, String name) {
        if (!(value instanceof List<?> list)) {
            throw new IllegalArgumentException("Missing or invalid geometry array: " + name);
        }
        return list;
    }

    /**
     * Parsed shape plus whether it must be moved by a fitted model offset.
     */
    private record ShapeData(VoxelShape shape, boolean positioned) {
    }
}
