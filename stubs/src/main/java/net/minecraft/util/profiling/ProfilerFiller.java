package net.minecraft.util.profiling;

/** Stand-in for Minecraft's ProfilerFiller, in Forge's runtime names; nothing here profiles. */
public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
