package net.minecraft;

/** Stand-in for Minecraft's Unit, in Fabric's runtime names. */
public enum class_3902 {
    INSTANCE
}
