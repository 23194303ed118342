package com.brisarex.common.arrays;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extension of {@link ArrayList} for working with arrays of byte (byte[]).
 * In addition to the standard list functionality, it adds methods for adding elements
 * only if an equals element does not already exist in the list, since byte[] does not
 * define equals by value.
 */
public class ListOfBytes extends ArrayList<byte[]> {
    public ListOfBytes(int initialCapacity) {
        super(initialCapacity);
    }

    public ListOfBytes() {
    }

    public ListOfBytes(Collection<? extends byte[]> c) {
        super(c);
    }


    /**
     * Adds the specified array of bytes to the list when it is not already present.
     *
     * @param array array of bytes to add when it is not already present in the list
     */
    public void addIfNotContains(byte[] array) {
        // Each add scans the whole list, so building a list this way is quadratic in its size.
        if (!contains(array)) {
            add(array);
        }
    }

    /**
     * Adds the elements of the specified collection to the list if the elements of this collection
     * are not already present in the list.
     *
     * @param c collection to be added when it is not already present in the list
     */
    public void addAllIfNotContains(Collection<byte[]> c) {
        // Duplicates within c itself are also dropped, keeping only the first occurrence.
        for (byte[] i : c) {
            addIfNotContains(i);
        }
    }

    /**
     * Tells whether the list contains the specified array of bytes.
     *
     * @param o array of bytes presence of which in the list needs to be checked
     * @return true if the list contains the element or false if not
     */
    @Override
    public boolean contains(Object o) {
        // A non-byte[] argument, including null, is never reported as present.
        if (!(o instanceof byte[])) {
            return false;
        }
        // Delegates to a content comparison because ArrayList.contains would compare byte[] by
        // identity.
        return PreferencesLoader.containsBytes(this, (byte[]) o);
    }
}
