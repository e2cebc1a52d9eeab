/*
 * Caches, for each open ZipFile, its entries sorted by name, so that a prefix query is a binary
 * search instead of a scan. Each entry keeps its position in the archive's enumeration, which lets
 * results come back in archive order. Indexes are shared through a weak map keyed by the ZipFile,
 * and release drops one early.
 */
package dev.jalravan.fastlate.common.resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipContentIndex {
    /**
     * The weak keys let an index be collected once its ZipFile is unreachable. WeakHashMap is not
     * thread-safe, so it is touched only inside the synchronized static methods.
     */
    private static final Map<ZipFile, ZipContentIndex> OPEN_ARCHIVES = new WeakHashMap<>();
    private final Entry[] entries;

    private ZipContentIndex(ZipFile zip) {
        List<Entry> collected = new ArrayList<>();
        for (Enumeration<? extends ZipEntry> source = zip.entries(); source.hasMoreElements();) {
            // The ordinal is the list size before the add, which numbers entries 0, 1, 2 in
            // enumeration order.
            collected.add(new Entry(source.nextElement(), collected.size()));
        }
        this.entries = collected.toArray(Entry[]::new);
        Arrays.sort(this.entries, Comparator.comparing(entry -> entry.zipEntry.getName()));
    }

    public static synchronized ZipContentIndex get(ZipFile zip) {
        // The index is built on the first request while the class lock is held, so other get and
        // release calls wait for it.
        return OPEN_ARCHIVES.computeIfAbsent(zip, ZipContentIndex::new);
    }

    public static synchronized void release(ZipFile zip) {
        OPEN_ARCHIVES.remove(zip);
    }

    public int size() {
        return entries.length;
    }

    public Enumeration<? extends ZipEntry> under(String prefix) {
        // Binary search for the first entry whose name is not below the prefix.
        int low = 0;
        int high = entries.length;
        while (low < high) {
            int middle = (low + high) >>> 1;
            // This finds the lower bound. With names "a/x", "b/", "b/y", "c" and prefix "b/", low
            // ends at 1.
            if (entries[middle].zipEntry.getName().compareTo(prefix) < 0) low = middle + 1;
            else high = middle;
        }
        int end = low;
        while (end < entries.length && entries[end].zipEntry.getName().startsWith(prefix)) end++;
        if (end == low) return Collections.emptyEnumeration();
        // Return the matches in their original archive order.
        Entry[] matches = Arrays.copyOfRange(entries, low, end);
        Arrays.sort(matches, Comparator.comparingInt(entry -> entry.ordinal));
        return new Enumeration<>() {
            private int cursor;

            @Override
            public boolean hasMoreElements() {
                return cursor < matches.length;
            }

            @Override
            public ZipEntry nextElement() {
                // Past the last match, the enumeration throws NoSuchElementException.
                if (!hasMoreElements()) throw new NoSuchElementException();
                return matches[cursor++].zipEntry;
            }
        };
    }

    private record Entry(ZipEntry zipEntry, int ordinal) {
    }
}
