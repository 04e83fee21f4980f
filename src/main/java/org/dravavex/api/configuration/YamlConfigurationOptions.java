/*
 * A mutable options object with fluent accessors. Each no-argument method reads a value, and each
 * one-argument setter stores its value and returns this, so calls chain, as in new
 * YamlConfigurationOptions().indent(4).width(120). No setter checks its argument.
 */
package org.dravavex.api.configuration;

/**
 * Formatting and safety limits for reading and writing YAML configuration documents.
 */
public class YamlConfigurationOptions {

    private int indent = 2;
    private int width = 80;
    private boolean parseComments = true;
    /**
     * 3 * 1024 * 1024 = 3,145,728 code points by default.
     */
    private int codePointLimit = 3 * 1024 * 1024;
    private int maxAliases = 50;
    private int nestingDepthLimit = 50;

    public int indent() {
        return indent;
    }

    /**
     * Returns this same object, not a copy, so changing a shared instance changes it for every
     * holder.
     */
    public YamlConfigurationOptions indent(int indent) {
        this.indent = indent;
        return this;
    }

    public int width() {
        return width;
    }

    public YamlConfigurationOptions width(int width) {
        this.width = width;
        return this;
    }

    public boolean parseComments() {
        return parseComments;
    }

    public YamlConfigurationOptions parseComments(boolean parseComments) {
        this.parseComments = parseComments;
        return this;
    }

    public int codePointLimit() {
        return codePointLimit;
    }

    public YamlConfigurationOptions codePointLimit(int codePointLimit) {
        this.codePointLimit = codePointLimit;
        return this;
    }

    public int maxAliases() {
        return maxAliases;
    }

    public YamlConfigurationOptions maxAliases(int maxAliases) {
        this.maxAliases = maxAliases;
        return this;
    }

    public int nestingDepthLimit() {
        return nestingDepthLimit;
    }

    public YamlConfigurationOptions nestingDepthLimit(int nestingDepthLimit) {
        this.nestingDepthLimit = nestingDepthLimit;
        return this;
    }
}
