package cpw.mods.modlauncher.api;

/** Stand-in for ModLauncher's IncompatibleEnvironmentException: a service refuses this environment. */
public class IncompatibleEnvironmentException extends Exception {
}
