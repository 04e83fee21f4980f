package org.dravavex.api.configuration;

/**
 * Builds configuration path segments.
 */
public final class ConfigurationPath {

    private ConfigurationPath() {
    }

    /**
     * Quotes one raw key as a single path segment. A plain key is returned unchanged; a key holding
     * a dot or a quote, or an empty one, is wrapped in double quotes with quotes and backslashes
     * escaped.
     */
    public static String key(String rawKey) {
        // A plain key needs no quotes: spawn stays spawn, while a key holding a dot, a quote, or
        // nothing at all is wrapped.
        if (!rawKey.isEmpty() && rawKey.indexOf('.') < 0 && rawKey.indexOf('"') < 0) {
            return rawKey;
        }
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added before each quote.
        return '"' + rawKey.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
