package net.minecraft;

/** Stand-in for Minecraft's ProfilerFiller, in Fabric's runtime names; nothing here profiles. */
public interface class_3695 {
    class_3695 INACTIVE = new class_3695() {
    };
}
