/*
 * Holds a namespace and path pair, built only through parse, which splits the text at its first
 * colon and falls back to the default namespace when there is none; equality, hashing and toString
 * all use both parts, and toString gives back the namespace:path form.
 */
package org.dravavex.api.util;

import java.util.Objects;

/**
 * A namespaced name such as {@code minecraft:stone}.
 */
public final class Identifier {

    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Parses {@code namespace:path}; a name without a namespace belongs to {@code minecraft}.
     */
    public static Identifier parse(String text) {
        Objects.requireNonNull(text, "text");
        int separator = text.indexOf(':');
        String namespace = separator < 0 ? DEFAULT_NAMESPACE : text.substring(0, separator);
        // With no colon the separator is -1, so the whole text becomes the path: "stone" gives
        // minecraft:stone.
        String path = text.substring(separator + 1);
        // Rejects ":stone", "a:" and "a:b:c", the last because its second colon stays in the path.
        if (namespace.isEmpty() || path.isEmpty() || path.indexOf(':') >= 0) {
            throw new IllegalArgumentException("Invalid identifier: " + text);
        }
        return new Identifier(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Identifier identifier
                && namespace.equals(identifier.namespace) && path.equals(identifier.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ':' + path;
    }
}
