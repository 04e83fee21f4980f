/*
 * Declares navigation of a configuration tree. Each section knows its root and parent, lists its
 * keys or values one level or deep, reads and writes values by path, creates child sections, and
 * keeps block and inline comments for each path.
 */
package org.dravavex.api.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A node of a configuration tree, addressed by dotted paths whose segments are quoted with
 * {@link ConfigurationPath#key(String)} when they hold dots.
 */
public interface ConfigurationSection {

    Configuration getRoot();

    @Nullable
    ConfigurationSection getParent();

    String getName();

    String getCurrentPath();

    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    @Nullable
    Object get(String path);

    Object get(String path, Object fallback);

    void set(String path, @Nullable Object value);

    boolean contains(String path, boolean ignoreDefaults);

    /**
     * Passes ignoreDefaults as false, so the configuration's defaults take part in the check.
     */
    default boolean contains(String path) {
        return contains(path, false);
    }

    @Nullable
    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    List<String> getComments(String path);

    void setComments(String path, List<String> comments);

    List<String> getInlineComments(String path);

    void setInlineComments(String path, List<String> comments);
}
