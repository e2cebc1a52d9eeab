package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Stand-in for Minecraft's FilePackResources, in Fabric's runtime names: a resource pack in a zip file. */
public class class_3258 implements class_3262 {
    private final String name;
    private final ZipFile zip;

    public class_3258(Path file) throws IOException {
        this.name = file.getFileName().toString();
        this.zip = new ZipFile(file.toFile());
    }

    @Override
    public String method_14409() {
        return name;
    }

    @Override
    public Set<String> getNamespaces(class_3264 type) {
        String prefix = type.method_14413() + "/";
        Set<String> namespaces = new HashSet<>();
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
            String entry = entries.nextElement().getName();
            int end = entry.indexOf('/', prefix.length());
            // Any directory under assets/ counts as a namespace here, while Minecraft skips
            // invalid namespace names with a warning.
            if (entry.startsWith(prefix) && end > prefix.length()) {
                namespaces.add(entry.substring(prefix.length(), end));
            }
        }
        return namespaces;
    }

    @Override
    public void listResources(class_3264 type, String namespace, String path, class_7664 output) {
        String root = type.method_14413() + "/" + namespace + "/";
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory() && entry.getName().startsWith(root + path + "/")) {
                // Paths reach the output as plain strings relative to the namespace, while
                // Minecraft passes resource locations.
                output.accept(entry.getName().substring(root.length()), () -> zip.getInputStream(entry));
            }
        }
    }

    @Override
    public void close() {
        try {
            zip.close();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
