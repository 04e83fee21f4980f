package org.dravavex.api.util;

/**
 * A version of three numbers, such as a pack's 1.2.0.
 */
public record SemVersion(int major, int minor, int patch) {
}
