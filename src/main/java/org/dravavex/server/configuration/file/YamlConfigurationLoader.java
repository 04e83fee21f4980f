/*
 * Converts configuration between YAML text and in-memory MemoryConfiguration trees using
 * SnakeYAML, and holds a registry of codecs that turn typed values into plain `{type, data}` maps
 * and back. Text reaches `parse` from `load(Path)` or `load(Reader)` after a code-point limit
 * check. The mapping is built with a tag-only constructor, its top-level entries are copied in,
 * and comments are attached to dotted paths. `serialize` runs the same path walk in reverse to put
 * those comments back on the represented nodes before dumping. The `codecs` and `codecsByClass`
 * maps share one set of registrations and are always written together.
 */
package org.dravavex.server.configuration.file;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.configuration.Configuration;
import org.dravavex.api.configuration.ConfigurationCodec;
import org.dravavex.api.configuration.ConfigurationLoader;
import org.dravavex.api.configuration.ConfigurationPath;
import org.dravavex.api.configuration.YamlConfigurationOptions;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.configuration.codec.BlockStateConfigurationCodec;
import org.dravavex.server.configuration.codec.ConfigurationNumbers;
import org.dravavex.server.configuration.codec.ConfigurationResolvers;
import org.dravavex.server.configuration.codec.ItemConfigurationCodec;
import org.dravavex.server.configuration.codec.LocationConfigurationCodec;
import org.dravavex.server.configuration.codec.OfflinePlayerConfigurationCodec;
import org.dravavex.server.persistence.AtomicFiles;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.Construct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfigurationLoader implements ConfigurationLoader {

    /**
     * Looked up by the `type` string in an encoded map during `decode` and `isEncoded`, while
     * `codecsByClass` serves `encode`; `registerCodec` keeps the two maps holding the same
     * registrations.
     */
    private final Map<Identifier, CodecRegistration<?>> codecs = new HashMap<>();
    private final Map<Class<?>, CodecRegistration<?>> codecsByClass = new HashMap<>();
    private final ConfigurationResolvers resolvers;
    /**
     * Only `withOptions` replaces this, and only on a fresh loader, so an existing loader's limits
     * never change after construction.
     */
    private YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationLoader() {
        this(ConfigurationResolvers.unavailable());
    }

    public YamlConfigurationLoader(ConfigurationResolvers resolvers) {
        this.resolvers = Objects.requireNonNull(resolvers, "resolvers");
        // The item codec receives this loader itself, while the block, location and player codecs
        // are bound to the given resolvers.
        this.<ItemStack>registerCodec(Identifier.parse("cloudburst:item"), ItemStack.class, new ItemConfigurationCodec(this));
        this.<BlockState>registerCodec(Identifier.parse("cloudburst:block_state"), BlockState.class, new BlockStateConfigurationCodec(resolvers.blocks()));
        this.<Location>registerCodec(Identifier.parse("cloudburst:location"), Location.class,
                new LocationConfigurationCodec(resolvers.levels()));
        this.<OfflinePlayer>registerCodec(Identifier.parse("cloudburst:offline_player"), OfflinePlayer.class,
                new OfflinePlayerConfigurationCodec(resolvers));
        // The colour is stored as one ARGB int and rebuilt with alpha enabled, so transparency
        // survives; opaque red is stored as -65536 (0xFFFF0000).
        registerBuiltin("color", Color.class, value -> Map.of("argb", value.getRGB()),
                values -> new Color(ConfigurationNumbers.integer(values.get("argb"), "argb"), true));
        registerBuiltin("string", String.class, value -> Map.of("value", value), values -> (String) values.get("value"));
        registerBuiltin("boolean", Boolean.class, value -> Map.of("value", value), values -> (Boolean) values.get("value"));
        registerBuiltin("integer", Integer.class, value -> Map.of("value", value),
                values -> ConfigurationNumbers.integer(values.get("value"), "value"));
        registerBuiltin("long", Long.class, value -> Map.of("value", value),
                values -> ConfigurationNumbers.longValue(values.get("value"), "value"));
        // Float and double values go through the same ConfigurationNumbers helper on both encode
        // and decode, so writing and reading follow one conversion.
        registerBuiltin("float", Float.class, value -> Map.of("value", ConfigurationNumbers.floatValue(value, "value")),
                values -> ConfigurationNumbers.floatValue(values.get("value"), "value"));
        registerBuiltin("double", Double.class, value -> Map.of("value", ConfigurationNumbers.doubleValue(value, "value")),
                values -> ConfigurationNumbers.doubleValue(values.get("value"), "value"));
        registerBuiltin("identifier", Identifier.class, value -> Map.of("value", value.toString()),
                values -> Identifier.parse((String) values.get("value")));
        registerBuiltin("vector3f", Vector3f.class, value -> Map.of(
                "x", ConfigurationNumbers.floatValue(value.getX(), "x"),
                "y", ConfigurationNumbers.floatValue(value.getY(), "y"),
                "z", ConfigurationNumbers.floatValue(value.getZ(), "z")),
                values -> Vector3f.from(ConfigurationNumbers.floatValue(values.get("x"), "x"),
                        ConfigurationNumbers.floatValue(values.get("y"), "y"),
                        ConfigurationNumbers.floatValue(values.get("z"), "z")));
        registerBuiltin("vector3i", Vector3i.class, value -> Map.of("x", value.getX(), "y", value.getY(), "z", value.getZ()),
                values -> Vector3i.from(ConfigurationNumbers.integer(values.get("x"), "x"),
                        ConfigurationNumbers.integer(values.get("y"), "y"),
                        ConfigurationNumbers.integer(values.get("z"), "z")));
    }

    @Override
    public <T> void registerCodec(Identifier id, Class<T> type, ConfigurationCodec<T> codec) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(codec, "codec");
        // Both maps are checked before either is written, so a rejected registration leaves the
        // registry unchanged; the message names the id even when only the type clashes.
        if (codecs.containsKey(id) || codecsByClass.containsKey(type)) {
            throw new IllegalArgumentException("Codec ID or type is already registered: " + id);
        }
        CodecRegistration<T> registration = new CodecRegistration<>(id, type, codec);
        codecs.put(id, registration);
        codecsByClass.put(type, registration);
    }

    @Override
    public Map<String, Object> encode(Object value) {
        // An exact class match wins; otherwise every registration whose type accepts the value is
        // gathered. The one chosen is the candidate assignable to all the others, i.e. the most
        // specific. Two unrelated matching interfaces have no such candidate and raise the
        // ambiguity error. A null value fails at `getClass()`.
        CodecRegistration<?> registration = codecsByClass.get(value.getClass());
        if (registration == null) {
            List<CodecRegistration<?>> matches = codecs.values().stream()
                    .filter(candidate -> candidate.type.isInstance(value))
                    .toList();
            for (CodecRegistration<?> candidate : matches) {
                if (matches.stream().allMatch(other -> other.type.isAssignableFrom(candidate.type))) {
                    registration = candidate;
                    break;
                }
            }
            if (registration == null && !matches.isEmpty()) {
                throw new IllegalArgumentException("Ambiguous codecs for " + value.getClass().getName());
            }
        }
        if (registration == null) {
            throw new IllegalArgumentException("No codec for " + value.getClass().getName());
        }
        // The codec's map is stored under "value" in a scratch configuration and read back, so the
        // caller gets the form that configuration holds rather than the codec's raw result.
        MemoryConfiguration copy = new MemoryConfiguration(this);
        copy.set("value", registration.encode(value));
        return (Map<String, Object>) copy.get("value");
    }

    @Override
    public <T> T decode(Map<String, Object> value, Class<T> type) {
        if (!(value.get("type") instanceof String id) || !(value.get("data") instanceof Map<?, ?> data)) {
            throw new IllegalArgumentException("Encoded configuration value requires type and data");
        }
        CodecRegistration<?> registration = codecs.get(Identifier.parse(id));
        // The registered type must equal the requested class exactly; asking for a supertype of
        // the codec's type is rejected.
        if (registration == null || registration.type != type) {
            throw new IllegalArgumentException("Unknown or incompatible configuration codec: " + id);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        // Keys are copied in iteration order into a LinkedHashMap; any non-string key aborts the
        // whole decode.
        data.forEach((key, field) -> {
            if (key instanceof String name) {
                values.put(name, field);
            } else {
                throw new IllegalArgumentException("Codec data keys must be strings");
            }
        });
        try {
            // A null codec result becomes a NullPointerException here, and it, a failed cast or
            // any codec failure is rethrown as IllegalArgumentException naming the codec id.
            return type.cast(Objects.requireNonNull(registration.codec.decode(values), "Codec returned null"));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid configuration value for " + id + ": " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isEncoded(Object value, Class<?> type) {
        // Only the `type` id and the exact class are checked, not `data`, so a map can pass here
        // and still fail in `decode`; an unparsable id counts as not encoded.
        if (!(value instanceof Map<?, ?> encoded) || !(encoded.get("type") instanceof String id)) {
            return false;
        }
        try {
            CodecRegistration<?> registration = codecs.get(Identifier.parse(id));
            return registration != null && registration.type == type;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public ConfigurationLoader withOptions(YamlConfigurationOptions source) {
        // The new loader's constructor registers every built-in again with the same resolvers. The
        // loop then copies this loader's registrations over them, including custom ones, by direct
        // puts that skip the duplicate check. Item and location are skipped, so the new loader
        // keeps its own item codec bound to itself and its own location codec.
        YamlConfigurationLoader result = new YamlConfigurationLoader(this.resolvers);
        // Options are copied field by field, so later changes to `source` do not reach the new
        // loader.
        result.options = new YamlConfigurationOptions().indent(source.indent()).width(source.width())
                .parseComments(source.parseComments()).codePointLimit(source.codePointLimit())
                .maxAliases(source.maxAliases()).nestingDepthLimit(source.nestingDepthLimit());
        codecs.forEach((id, registration) -> {
            if (!id.equals(Identifier.parse("cloudburst:item")) && !id.equals(Identifier.parse("cloudburst:location"))) {
                result.codecs.put(id, registration);
                result.codecsByClass.put(registration.type, registration);
            }
        });
        return result;
    }

    @Override
    public Configuration create() {
        return new MemoryConfiguration(this);
    }

    @Override
    public Configuration load(Path path) throws IOException {
        // A missing file yields an empty configuration rather than an error.
        if (!Files.exists(path)) {
            return create();
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return load(reader);
        } catch (IOException e) {
            // Only I/O failures get the path added; YAML errors arrive from `parse` already
            // wrapped as IOException.
            throw new IOException("Unable to load YAML configuration " + path + ": " + e.getMessage(), e);
        }
    }

    @Override
    public Configuration load(Reader reader) throws IOException {
        // Code points are counted while reading, so an oversized stream is rejected before it is
        // fully buffered. A low surrogate directly after a high surrogate is not counted again:
        // "a😀" is three chars but two code points. `highSurrogate` persists across reads, so a
        // pair split between two buffers still counts once. Reaching the limit exactly is allowed;
        // one more throws.
        StringBuilder content = new StringBuilder();
        char[] buffer = new char[4096];
        int length;
        int codePoints = 0;
        boolean highSurrogate = false;
        while ((length = reader.read(buffer)) != -1) {
            for (int index = 0; index < length; index++) {
                char character = buffer[index];
                if (!Character.isLowSurrogate(character) || !highSurrogate) {
                    codePoints++;
                    if (codePoints > options.codePointLimit()) {
                        throw new IOException("YAML document exceeds the configured code-point limit: "
                                + options.codePointLimit());
                    }
                }
                highSurrogate = Character.isHighSurrogate(character);
            }
            content.append(buffer, 0, length);
        }
        return parse(content.toString());
    }

    @Override
    public Configuration parse(String yaml) throws IOException {
        // Repeats the limit for callers that pass a string straight to `parse`.
        if (yaml.codePointCount(0, yaml.length()) > options.codePointLimit()) {
            throw new IOException("YAML document exceeds the configured code-point limit: "
                    + options.codePointLimit());
        }
        MemoryConfiguration result = new MemoryConfiguration(this);
        // Blank input returns an empty configuration with no header or footer.
        if (yaml.isBlank()) {
            return result;
        }
        try {
            DocumentConstructor constructor = new DocumentConstructor(loaderOptions());
            Node node = yaml(constructor).compose(new StringReader(yaml));
            if (node == null) {
                return result;
            }
            // When comment processing is on, a document of only comments composes to a
            // comment-tagged node; its block comments become the root header and its end comments
            // the footer.
            if (Tag.COMMENT.equals(node.getTag())) {
                result.setComments("", lines(node.getBlockComments()));
                result.setFooter(lines(node.getEndComments()));
                return result;
            }
            Object constructed = constructor.read(node);
            // A document whose value is null, such as a lone `~`, is kept empty but still has its
            // comments read.
            if (constructed == null) {
                readComments(node, "", result);
                result.setFooter(lines(node.getEndComments()));
                return result;
            }
            if (!(constructed instanceof Map<?, ?> root)) {
                throw new IOException("Configuration root must be a mapping");
            }
            // Only top-level entries are set here; nested maps and lists go in as whole values. A
            // key such as `1:` parses as an Integer and is rejected.
            for (Map.Entry<?, ?> entry : root.entrySet()) {
                if (!(entry.getKey() instanceof String key)) {
                    throw new IOException("Configuration keys must be strings");
                }
                result.set(ConfigurationPath.key(key), entry.getValue());
            }
            readComments(node, "", result);
            result.setFooter(lines(node.getEndComments()));
            return result;
        } catch (RuntimeException e) {
            throw new IOException("Invalid YAML configuration", e);
        }
    }

    @Override
    public String serialize(Configuration configuration) throws IOException {
        if (!(configuration instanceof MemoryConfiguration memory)) {
            throw new IllegalArgumentException("Unsupported configuration implementation");
        }
        try {
            Yaml yaml = yaml();
            Node node = yaml.represent(memory.explicitValues());
            // Comments are written by walking the represented node tree with the same path scheme
            // that `readComments` used when loading.
            writeComments(node, "", configuration);
            node.setEndComments(commentLines(configuration.getFooter(), CommentType.BLOCK));
            StringWriter writer = new StringWriter();
            yaml.serialize(node, writer);
            return writer.toString();
        } catch (RuntimeException e) {
            throw new IOException("Unable to serialize configuration", e);
        }
    }

    @Override
    public void save(Configuration configuration, Path path) throws IOException {
        // Serialization finishes before the file is touched, so a failing serialize leaves the
        // existing file as it was.
        AtomicFiles.write(path, serialize(configuration));
    }

    private <T> void registerBuiltin(String name, Class<T> type, Function<T, Map<String, Object>> encoder,
                                     Function<Map<String, Object>, T> decoder) {
        // Every built-in id is the "cloudburst:" namespace plus the given name, and goes through
        // the same duplicate check as external codecs.
        registerCodec(Identifier.parse("cloudburst:" + name), type, new ConfigurationCodec<>() {
            @Override
            public Map<String, Object> encode(T value) {
                return encoder.apply(value);
            }

            @Override
            public T decode(Map<String, Object> values) {
                return decoder.apply(values);
            }
        });
    }

    private LoaderOptions loaderOptions() {
        LoaderOptions result = new LoaderOptions();
        // Duplicate keys make parsing fail instead of the later value silently replacing the
        // earlier one.
        result.setAllowDuplicateKeys(false);
        result.setProcessComments(options.parseComments());
        result.setCodePointLimit(options.codePointLimit());
        result.setMaxAliasesForCollections(options.maxAliases());
        result.setNestingDepthLimit(options.nestingDepthLimit());
        return result;
    }

    private Yaml yaml() {
        return yaml(new DocumentConstructor(loaderOptions()));
    }

    private Yaml yaml(DocumentConstructor constructor) {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(options.indent());
        dumperOptions.setWidth(options.width());
        dumperOptions.setProcessComments(options.parseComments());
        // The constructor's own LoaderOptions are passed on, so composing and constructing apply
        // the same limits.
        return new Yaml(constructor, new Representer(dumperOptions), dumperOptions, constructor.options);
    }

    /**
     * Paths join keys with dots, each key passed through `ConfigurationPath.key`, and list items
     * use brackets; the first item of root list "list" is "list[0]". Each value node is read first
     * and the key's block comments are set afterwards, so they replace what the value gave for
     * that path. A key's inline comment is taken only for map or list values; for scalars the
     * recursion reads it from the value node.
     */
    private static void readComments(Node node, String path, Configuration configuration) {
        configuration.setComments(path, lines(node.getBlockComments()));
        configuration.setInlineComments(path, lines(node.getInLineComments()));
        if (node instanceof MappingNode map) {
            for (NodeTuple tuple : map.getValue()) {
                String key = ((ScalarNode) tuple.getKeyNode()).getValue();
                String child = path.isEmpty() ? ConfigurationPath.key(key) : path + "." + ConfigurationPath.key(key);
                readComments(tuple.getValueNode(), child, configuration);
                configuration.setComments(child, lines(tuple.getKeyNode().getBlockComments()));
                if (tuple.getValueNode() instanceof MappingNode || tuple.getValueNode() instanceof SequenceNode) {
                    configuration.setInlineComments(child, lines(tuple.getKeyNode().getInLineComments()));
                }
            }
        } else if (node instanceof SequenceNode list) {
            for (int index = 0; index < list.getValue().size(); index++) {
                readComments(list.getValue().get(index), path + "[" + index + "]", configuration);
            }
        }
    }

    /**
     * Mirrors `readComments`: block comments move from the value node to the key node so they
     * print above the key line. For map or list values the inline comment moves to the key so it
     * follows "key:" rather than the first child.
     */
    private static void writeComments(Node node, String path, Configuration configuration) {
        node.setBlockComments(commentLines(configuration.getComments(path), CommentType.BLOCK));
        node.setInLineComments(commentLines(configuration.getInlineComments(path), CommentType.IN_LINE));
        if (node instanceof MappingNode map) {
            for (NodeTuple tuple : map.getValue()) {
                String key = ((ScalarNode) tuple.getKeyNode()).getValue();
                String child = path.isEmpty() ? ConfigurationPath.key(key) : path + "." + ConfigurationPath.key(key);
                writeComments(tuple.getValueNode(), child, configuration);
                tuple.getValueNode().setBlockComments(null);
                tuple.getKeyNode().setBlockComments(commentLines(configuration.getComments(child), CommentType.BLOCK));
                if (tuple.getValueNode() instanceof MappingNode || tuple.getValueNode() instanceof SequenceNode) {
                    tuple.getKeyNode().setInLineComments(commentLines(configuration.getInlineComments(child), CommentType.IN_LINE));
                    tuple.getValueNode().setInLineComments(null);
                }
            }
        } else if (node instanceof SequenceNode list) {
            for (int index = 0; index < list.getValue().size(); index++) {
                writeComments(list.getValue().get(index), path + "[" + index + "]", configuration);
            }
        }
    }

    /**
     * A blank-line marker becomes null, and one leading space is dropped, so "# hello" read as "
     * hello" becomes "hello".
     */
    private static List<String> lines(List<CommentLine> comments) {
        List<String> result = new ArrayList<>();
        if (comments != null) {
            for (CommentLine comment : comments) {
                String value = comment.getValue();
                result.add(comment.getCommentType() == CommentType.BLANK_LINE ? null :
                        value.startsWith(" ") ? value.substring(1) : value);
            }
        }
        return result;
    }

    /**
     * Reverses `lines`: null becomes a blank line and other text gets one leading space, so
     * "hello" round-trips unchanged; an empty string stays an empty comment of the given type.
     */
    private static List<CommentLine> commentLines(List<String> comments, CommentType type) {
        List<CommentLine> result = new ArrayList<>();
        for (String comment : comments) {
            result.add(new CommentLine(null, null, comment == null || comment.isEmpty() ? "" : " " + comment,
                    comment == null ? CommentType.BLANK_LINE : type));
        }
        return result;
    }

    /**
     * Wraps the codec output as `{type: id, data: ...}`, the shape `decode` and `isEncoded`
     * expect.
     */
    private record CodecRegistration<T>(Identifier id, Class<T> type, ConfigurationCodec<T> codec) {

        private Map<String, Object> encode(Object value) {
            return Map.of("type", id.toString(), "data", codec.encode(type.cast(value)));
        }
    }

    private static class DocumentConstructor extends SafeConstructor {
        /**
         * Kept so `yaml(constructor)` can hand the same LoaderOptions to the Yaml instance.
         */
        private final LoaderOptions options;

        private DocumentConstructor(LoaderOptions options) {
            super(options);
            this.options = options;
        }

        @Override
        protected void flattenMapping(MappingNode node) {
            // Every mapping is flattened through the two-argument overload with `true`.
            super.flattenMapping(node, true);
        }

        @Override
        protected Construct getConstructor(Node node) {
            // Turning off class-based lookup makes the constructor be chosen from the node's tag,
            // within the tags SafeConstructor supports.
            node.setUseClassConstructor(false);
            return super.getConstructor(node);
        }

        /**
         * Exposes the protected `constructDocument` so `parse` can build a node it already
         * composed and then read comments from that same node.
         */
        private Object read(Node node) {
            return constructDocument(node);
        }
    }
}
