package net.minecraft.server.packs;

/** Stand-in for Minecraft's PackType, in Forge's runtime names: where a pack keeps resources of this type. */
public enum PackType {
    CLIENT_RESOURCES("assets");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String m_10305_() {
        return directory;
    }
}
