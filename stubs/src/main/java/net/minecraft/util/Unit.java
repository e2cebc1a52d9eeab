package net.minecraft.util;

/** Stand-in for Minecraft's Unit, in Forge's runtime names. */
public enum Unit {
    INSTANCE
}
