package net.minecraft;

import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's ReloadInstance, in Fabric's runtime names. */
public interface class_4011 {
    CompletableFuture<?> method_18364();
}
