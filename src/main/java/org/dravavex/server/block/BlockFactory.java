/*
 * Functional contract that builds a block state from an identifier.
 */
package org.dravavex.server.block;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Identifier;

@FunctionalInterface
public interface BlockFactory {

    BlockState create(Identifier identifier);
}
