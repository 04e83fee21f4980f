/*
 * An immutable pairing of a pack UUID with a semantic version.
 */
package org.dravavex.server.pack;

import java.util.UUID;

import org.dravavex.api.util.SemVersion;

public record CloudPackDependency(UUID uuid, SemVersion version) {
}
