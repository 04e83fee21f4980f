/*
 * Turns a "#RRGGBBAA" map-color string into a Color. A fully transparent value is replaced by a
 * fixed tint color chosen from the tint method and the block type.
 */
package org.dravavex.server.block;

import java.awt.Color;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;

@UtilityClass
public class BlockMapColors {

    private static final Color GRASS = new Color(0x7FB238);
    private static final Color PLANT = new Color(0x7C00);
    private static final Color WATER = new Color(0x4040FF);

    public static Color resolve(String value, String tintMethod, BlockType type) {
        // Requires "#" plus eight hex digits; a non-hex digit throws NumberFormatException from
        // parseInt. Example: "#7FB23800" has alpha 0, so with tint "Grass" a grass block gets
        // GRASS and any other block gets PLANT. An unknown tint method returns the transparent
        // color itself.
        if (value.length() != 9 || value.charAt(0) != '#') {
            throw new IllegalArgumentException("Invalid map color: " + value);
        }
        Color color = new Color(
                Integer.parseInt(value.substring(1, 3), 16),
                Integer.parseInt(value.substring(3, 5), 16),
                Integer.parseInt(value.substring(5, 7), 16),
                Integer.parseInt(value.substring(7, 9), 16)
        );
        if (color.getAlpha() != 0) {
            return color;
        }
        return switch (tintMethod) {
            case "Grass" -> type == BlockTypes.GRASS_BLOCK ? GRASS : PLANT;
            case "Water" -> WATER;
            case "DefaultFoliage", "EvergreenFoliage", "BirchFoliage", "Stem" -> PLANT;
            default -> color;
        };
    }
}
