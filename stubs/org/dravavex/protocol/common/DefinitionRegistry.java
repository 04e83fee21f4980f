// Stand-in for the protocol library's definition registry, written for this project from the calls the server makes.
package org.dravavex.protocol.common;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Resolves the definitions a connection reads and writes, by runtime id or by name.
 */
public interface DefinitionRegistry<D> {

    @Nullable
    D getDefinition(int runtimeId);

    @Nullable
    D getDefinition(String identifier);

    boolean isRegistered(D definition);
}
