/*
 * Turns text such as a block id followed by bracketed or braced name=value pairs into registered
 * block states, and writes states back in that form. parse and parseMatching each build a
 * single-use parser whose read step checks that the id is registered, starts from that block's
 * default properties, applies the written overrides and rejects trailing input. parse then needs
 * one exact palette match, while parseMatching keeps every registered state of the block that
 * agrees with the remaining properties. Errors report the reader's cursor position and the whole
 * input.
 */
package org.dravavex.server.block;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Stream;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;

/**
 * Parses command-style block-state strings into registered states.
 */
public class BlockStateParser {

    /**
     * Cursor shared by every read helper; its position when an error is built is the position that
     * error reports.
     */
    private final StringReader reader;

    private BlockStateParser(String input) {
        this.reader = new StringReader(Objects.requireNonNull(input, "input"));
    }

    /**
     * Wildcards are off here, so the map always holds every default property with the written
     * overrides, and the palette must contain exactly that combination.
     */
    public static BlockState parse(String input) {
        BlockStateParser parser = new BlockStateParser(input);
        ParsedState parsed = parser.read(false);
        BlockState state = BlockPalette.INSTANCE.getState(parsed.id(), parsed.properties());
        if (state == null) {
            throw parser.error("No registered state matches the properties");
        }
        return state;
    }

    /**
     * Writes the state in the form parse reads, such as {@code minecraft:kelp[kelp_age=3]}.
     */
    public static String format(BlockState state) {
        NbtMap serialized = BlockPalette.INSTANCE.getSerialized(state);
        NbtMap properties = serialized.getCompound("states");
        if (properties.isEmpty()) {
            return serialized.getString("name");
        }
        StringJoiner text = new StringJoiner(",", serialized.getString("name") + "[", "]");
        // Byte values 0 and 1 are written as false and true, the spellings resolveValue accepts
        // back.
        properties.forEach((name, value) -> text.add(name + "=" + (value instanceof Byte bit ? String.valueOf(bit == 1) : value)));
        return text.toString();
    }

    /**
     * A "*" value drops its property, so any value of it matches; properties not written keep
     * their defaults and still constrain, so kelp[kelp_age=*] keeps only the kelp states whose
     * other properties are at their defaults.
     */
    public static Stream<BlockState> parseMatching(String input) {
        BlockStateParser parser = new BlockStateParser(input);
        ParsedState parsed = parser.read(true);
        // getStates maps each state's serialized property compound to the state, so the key is
        // compared entry by entry against the parsed properties.
        List<BlockState> matches = BlockPalette.INSTANCE.getStates(parsed.id()).entrySet().stream()
                .filter(entry -> parsed.properties().entrySet().stream().allMatch(property -> Objects.equals(
                        entry.getKey().get(property.getKey()), property.getValue())))
                .map(Map.Entry::getValue)
                .toList();
        if (matches.isEmpty()) {
            throw parser.error("No registered state matches the properties");
        }
        return matches.stream();
    }

    private ParsedState read(boolean allowWildcards) {
        this.reader.skipWhitespace();
        Identifier id = Identifier.parse(this.readToken());
        if (BlockPalette.INSTANCE.getState(id) == null) {
            throw this.error("Unknown block " + id);
        }
        // The defaults are copied into a mutable map; its key set is also the list of property
        // names that readProperties accepts for this block.
        Map<String, Object> properties = new HashMap<>(BlockPalette.INSTANCE.getDefaultProperties(id));

        this.reader.skipWhitespace();
        // Both bracket styles are accepted, but the closing character must match the opening one.
        if (this.reader.canRead() && (this.reader.peek() == '{' || this.reader.peek() == '[')) {
            this.readProperties(id, properties, allowWildcards, this.reader.peek() == '{' ? '}' : ']');
        }
        this.reader.skipWhitespace();
        if (this.reader.canRead()) {
            throw this.error("Unexpected trailing input");
        }
        return new ParsedState(id, Map.copyOf(properties));
    }

    private void readProperties(Identifier id, Map<String, Object> properties, boolean allowWildcards, char close) {
        // Consumes the '{' or '[' that read already confirmed; the properties end at the matching bracket.
        this.reader.skip();
        this.reader.skipWhitespace();
        // Empty brackets are allowed and leave every default in place.
        if (this.reader.canRead() && this.reader.peek() == close) {
            this.reader.skip();
            return;
        }

        // Registered property combinations, used only as the source of valid values for each name.
        Map<NbtMap, BlockState> states = BlockPalette.INSTANCE.getStates(id);
        Set<String> specified = new HashSet<>();
        while (true) {
            String name = this.readToken();
            // Checked before the name is validated, so a name repeated after a wildcard removed it
            // reports as a duplicate.
            if (!specified.add(name)) {
                throw this.error("Duplicate property " + name);
            }
            if (!properties.containsKey(name)) {
                throw this.error("Unknown property " + name + " for " + id);
            }
            this.expect('=');
            String value = this.readToken();
            // Wildcards are only honoured when read was called from parseMatching; in parse a "*"
            // falls through to resolveValue and is rejected unless a registered value prints as
            // "*".
            if (allowWildcards && value.equals("*")) {
                properties.remove(name);
            } else {
                properties.put(name, this.resolveValue(states, name, value));
            }

            this.reader.skipWhitespace();
            if (this.reader.canRead() && this.reader.peek() == close) {
                this.reader.skip();
                return;
            }
            this.expect(',');
        }
    }

    /**
     * Scans each registered combination and returns the stored value object, not the input text,
     * so the map keeps the palette's own value type and the later equality lookups can match;
     * "true" or "false" resolve to a stored byte 1 or 0.
     */
    private Object resolveValue(Map<NbtMap, BlockState> states, String name, String input) {
        for (NbtMap properties : states.keySet()) {
            Object value = properties.get(name);
            if (value == null) {
                continue;
            }
            if (String.valueOf(value).equals(input)) {
                return value;
            }
            if (value instanceof Byte number) {
                if ((number == 0 && input.equals("false")) || (number == 1 && input.equals("true"))) {
                    return value;
                }
            }
        }
        throw this.error("Invalid value " + input + " for property " + name);
    }

    private String readToken() {
        this.reader.skipWhitespace();
        // Quoted tokens go through brigadier's readString, and its syntax exception is rethrown as
        // IllegalArgumentException so callers see one exception type.
        if (this.reader.canRead() && StringReader.isQuotedStringStart(this.reader.peek())) {
            try {
                String value = this.reader.readString();
                if (value.isEmpty()) {
                    throw this.error("Expected a name or value");
                }
                return value;
            } catch (CommandSyntaxException exception) {
                throw new IllegalArgumentException(exception.getMessage(), exception);
            }
        }

        int start = this.reader.getCursor();
        while (this.reader.canRead()) {
            char character = this.reader.peek();
            // Besides brigadier's unquoted characters, ':', '/' and '*' are allowed so a
            // namespaced id or a wildcard reads as a single token.
            if (!StringReader.isAllowedInUnquotedString(character) && character != ':' && character != '/'
                    && character != '*') {
                break;
            }
            this.reader.skip();
        }
        // A cursor that did not move means the next character cannot start a token, such as '='
        // where a name was expected.
        if (this.reader.getCursor() == start) {
            throw this.error("Expected a name or value");
        }
        return this.reader.getString().substring(start, this.reader.getCursor());
    }

    private void expect(char character) {
        this.reader.skipWhitespace();
        if (!this.reader.canRead() || this.reader.peek() != character) {
            throw this.error("Expected '" + character + "'");
        }
        this.reader.skip();
    }

    /**
     * Returned rather than thrown so callers can write throw error(...) and the compiler sees the
     * branch end.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + this.reader.getCursor() + " in block state \"" +
                this.reader.getString() + "\"");
    }

    private record ParsedState(Identifier id, Map<String, Object> properties) {
    }
}
