/*
 * Interface for fixed-width packed integer arrays that can be read, written, exposed and copied.
 */
package org.dravavex.server.level.chunk.bitarray;

public interface BitArray {

    void set(int index, int value);

    int get(int index);

    int size();

    int[] getWords();

    BitArrayVersion getVersion();

    BitArray copy();
}
