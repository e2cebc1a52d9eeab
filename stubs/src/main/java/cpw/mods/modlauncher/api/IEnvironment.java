package cpw.mods.modlauncher.api;

/** Stand-in for ModLauncher's IEnvironment: the launch environment handed to each service. */
public interface IEnvironment {
}
