package net.minecraft;

import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

/** Stand-in for Minecraft's PackResources, in Fabric's runtime names. */
public interface class_3262 extends AutoCloseable {
    String method_14409();

    Set<String> getNamespaces(class_3264 type);

    void listResources(class_3264 type, String namespace, String path, class_7664 output);

    @Override
    void close();

    /** Takes each listed resource: its path in the namespace, and how to open it. */
    interface class_7664 extends BiConsumer<String, Callable<InputStream>> {
    }
}
