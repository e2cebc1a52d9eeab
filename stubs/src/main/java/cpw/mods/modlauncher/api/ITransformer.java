package cpw.mods.modlauncher.api;

/** Stand-in for ModLauncher's ITransformer: a class transformer that a service offers. */
public interface ITransformer<T> {
}
