// Stand-in for the NBT library's list tag, written for this project from the calls the server makes.
package org.dravavex.nbt;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

/**
 * An immutable list tag whose elements all have one tag type. Equality follows the
 * {@link List} contract, with array elements compared by content.
 *
 * @param <T> the element value class
 */
public final class NbtList<T> extends AbstractList<T> implements java.io.Serializable {

    private final NbtType<T> type;
    private final Object[] elements;

    /**
     * Copies the elements, each of which must be a non-null value of the given type; an END list
     * must be empty.
     */
    public NbtList(NbtType<T> type, Collection<? extends T> elements) {
        this.type = type;
        this.elements = elements.toArray();
        for (Object element : this.elements) {
            if (NbtValues.typeOf(element) != type) {
                throw new IllegalArgumentException("List of " + type + " cannot hold " + element.getClass().getName());
            }
        }
    }

    public NbtType<T> getType() {
        return this.type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int index) {
        return (T) this.elements[index];
    }

    @Override
    public int size() {
        return this.elements.length;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof List<?> list) || list.size() != this.elements.length) {
            return false;
        }
        for (int i = 0; i < this.elements.length; i++) {
            if (!NbtValues.equal(this.elements[i], list.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (Object element : this.elements) {
            result = 31 * result + NbtValues.hash(element);
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        NbtValues.append(out, this);
        return out.toString();
    }
}
