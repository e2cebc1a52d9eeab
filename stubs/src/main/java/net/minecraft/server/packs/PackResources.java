package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

/** Stand-in for Minecraft's PackResources, in Forge's runtime names. */
public interface PackResources extends AutoCloseable {
    String m_5542_();

    Set<String> getNamespaces(PackType type);

    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    @Override
    void close();

    /** Takes each listed resource: its path in the namespace, and how to open it. */
    interface ResourceOutput extends BiConsumer<String, Callable<InputStream>> {
    }
}
