package net.minecraft.server.packs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Stand-in for Minecraft's FilePackResources, in Forge's runtime names: a resource pack in a zip file. */
public class FilePackResources implements PackResources {
    private final String name;
    private final ZipFile zip;

    public FilePackResources(Path file) throws IOException {
        this.name = file.getFileName().toString();
        this.zip = new ZipFile(file.toFile());
    }

    @Override
    public String m_5542_() {
        return name;
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        String prefix = type.m_10305_() + "/";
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
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        String root = type.m_10305_() + "/" + namespace + "/";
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
