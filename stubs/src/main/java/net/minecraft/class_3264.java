package net.minecraft;

/** Stand-in for Minecraft's PackType, in Fabric's runtime names: where a pack keeps resources of this type. */
public enum class_3264 {
    field_14188("assets");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    public String method_14413() {
        return directory;
    }
}
