package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;

/** Stand-in for Minecraft's ReloadInstance, in Forge's runtime names. */
public interface ReloadInstance {
    CompletableFuture<?> m_7237_();
}
