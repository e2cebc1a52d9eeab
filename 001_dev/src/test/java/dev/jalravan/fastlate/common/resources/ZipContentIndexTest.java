package dev.jalravan.fastlate.common.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipContentIndexTest {
    private static final List<String> ARCHIVE_ORDER = List.of("b/2", "a/1", "b/1", "c");

    @Test
    void lookupsGiveThePrefixMatchesInArchiveOrder(@TempDir Path dir) throws IOException {
        try (ZipFile zip = zip(dir)) {
            ZipContentIndex index = ZipContentIndex.get(zip);
            assertEquals(List.of("b/2", "b/1"), names(index.under("b/")));
            assertFalse(index.under("x/").hasMoreElements());
            assertEquals(ARCHIVE_ORDER, names(index.under("")));
        }
    }

    @Test
    void releaseDropsTheIndex(@TempDir Path dir) throws IOException {
        try (ZipFile zip = zip(dir)) {
            ZipContentIndex index = ZipContentIndex.get(zip);
            assertSame(index, ZipContentIndex.get(zip));
            ZipContentIndex.release(zip);
            assertNotSame(index, ZipContentIndex.get(zip));
        }
    }

    private static ZipFile zip(Path dir) throws IOException {
        Path file = dir.resolve("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            for (String name : ARCHIVE_ORDER) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        return new ZipFile(file.toFile());
    }

    private static List<String> names(Enumeration<? extends ZipEntry> entries) {
        return Collections.list(entries).stream().map(ZipEntry::getName).toList();
    }
}
