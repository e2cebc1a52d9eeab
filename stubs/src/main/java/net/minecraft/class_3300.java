package net.minecraft;

import java.util.Set;
import java.util.stream.Stream;

/** Stand-in for Minecraft's ResourceManager, in Fabric's runtime names. */
public interface class_3300 {
    Set<String> method_14487();

    Stream<class_3262> listPacks();
}
