package net.minecraft.server.packs.resources;

import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackResources;

/** Stand-in for Minecraft's ResourceManager, in Forge's runtime names. */
public interface ResourceManager {
    Set<String> m_7187_();

    Stream<PackResources> listPacks();
}
