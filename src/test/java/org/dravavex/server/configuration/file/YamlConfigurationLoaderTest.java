/*
 * Checks that YamlConfigurationLoader keeps comments by path through a parse and serialize round
 * trip, and that decoding refuses numbers that do not fit the requested type.
 */
package org.dravavex.server.configuration.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dravavex.api.configuration.Configuration;
import org.junit.jupiter.api.Test;

class YamlConfigurationLoaderTest {

    private final YamlConfigurationLoader loader = new YamlConfigurationLoader();

    @Test
    void commentsAreReadPerPathAndWrittenBackInPlace() throws IOException {
        // Blank lines and comments are placed before keys, after keys, inside a section, after a
        // list item and at the end, so each kind of comment is covered.
        String yaml = """
                # Header

                # Above a
                a: 1 # after a
                # Above the section
                section: # after section
                  # Above b
                  b: text
                list:
                - one # first item
                - two
                # Footer
                """;
        Configuration config = loader.parse(yaml);
        // The header and the blank line below it belong to the first key, and the blank line shows
        // up as a null entry.
        assertEquals(Arrays.asList("Header", null, "Above a"), config.getComments("a"));
        assertEquals(List.of("after a"), config.getInlineComments("a"));
        assertEquals(List.of("after section"), config.getInlineComments("section"));
        assertEquals(List.of("Above b"), config.getComments("section.b"));
        // A list item is addressed by its index in brackets after the list's path.
        assertEquals(List.of("first item"), config.getInlineComments("list[0]"));
        assertEquals(List.of("Footer"), config.getFooter());
        // Serializing the parsed text gives back the input exactly, blank lines and comment
        // positions included.
        assertEquals(yaml, loader.serialize(config));

        config.set("a", 2);
        config.setComments("section.b", List.of("Changed"));
        // Only the changed value and the changed comment differ from the input.
        assertEquals(yaml.replace("a: 1", "a: 2").replace("Above b", "Changed"), loader.serialize(config));
    }

    @Test
    void numbersOutsideTheirTypesRangeAreRefused() {
        // 3,000,000,000 is above the int maximum of 2,147,483,647, and 2.5 is not whole.
        assertRefused("integer", Integer.class, 3_000_000_000L, "whole number in the int range");
        assertRefused("integer", Integer.class, 2.5, "whole number in the int range");
        assertRefused("long", Long.class, BigInteger.TWO.pow(64), "whole number in the long range");
        // 1e40 is above the largest float, and 1e-50 is below the smallest positive float, so it
        // would round to zero.
        assertRefused("float", Float.class, 1e40, "outside the finite float range");
        assertRefused("float", Float.class, 1e-50, "outside the finite float range");
        assertRefused("double", Double.class, Double.NaN, "must be a finite number");
        assertRefused("integer", Integer.class, "7", "must be a number");
        assertThrows(IllegalArgumentException.class, () -> loader.encode(Float.POSITIVE_INFINITY));
        // 16,777,216 is 2 to the power 24, which a float holds exactly, so it is accepted.
        assertEquals(16_777_216f, loader.decode(encoded("float", 16_777_216), Float.class));
    }

    private void assertRefused(String codec, Class<?> type, Object value, String reason) {
        Exception refused = assertThrows(IllegalArgumentException.class, () -> loader.decode(encoded(codec, value), type));
        assertTrue(refused.getMessage().contains(reason), refused.getMessage());
    }

    private static Map<String, Object> encoded(String codec, Object value) {
        // Builds the encoded map shape that decode reads: a prefixed type name and the value under
        // data.
        return Map.of("type", "cloudburst:" + codec, "data", Map.of("value", value));
    }
}
