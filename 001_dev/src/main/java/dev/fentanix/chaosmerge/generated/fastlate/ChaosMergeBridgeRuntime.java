/*
 * Loads implementation classes from a jar stored as a resource of this module and creates
 * instances of them behind interfaces the caller already knows. On first use, runtimeLoader reads
 * every class entry of that jar into a map from class name to bytes and wraps it in
 * NestedRuntimeClassLoader. Later calls reuse the loader kept in system properties. The loader
 * defines names in the runtime package from the map and hands all other names to this class's own
 * loader, so the created object can be cast to the platform types the bridges use.
 */
package dev.fentanix.chaosmerge.generated.fastlate;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

final class ChaosMergeBridgeRuntime {
    private static final String HOLDER_KEY = "dev.fentanix.chaosmerge.runtime.classloader.v3";
    private static final String RUNTIME_PATH = "META-INF/chaosmerge/bootstrap.jar";
    private static final String RUNTIME_PACKAGE = "dev.fentanix.chaosmerge.runtime.";

    private ChaosMergeBridgeRuntime() {
    }

    /**
     * Creates the class through its public no-argument constructor, initializing it first. Missing
     * classes or constructors, and any other reflective failure, surface as IllegalStateException.
     * An instance not assignable to type makes cast throw ClassCastException.
     */
    static <T> T load(Class<T> type, String implementation) {
        try {
            return type.cast(Class.forName(implementation, true, runtimeLoader()).getConstructor().newInstance());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot load embedded ChaosMerge runtime " + implementation, exception);
        }
    }

    private static ClassLoader runtimeLoader() {
        // The loader is kept in the system properties so every bridge shares one instance.
        Properties properties = System.getProperties();
        // The lookup and the put happen under one lock, so two threads making the first call at
        // the same time cannot each build a loader.
        synchronized (properties) {
            Object existing = properties.get(HOLDER_KEY);
            // A value under this key that is not a ClassLoader is ignored and then replaced.
            if (existing instanceof ClassLoader loader) {
                return loader;
            }
            ClassLoader created = new NestedRuntimeClassLoader(readRuntimeClasses(), ChaosMergeBridgeRuntime.class.getClassLoader());
            properties.put(HOLDER_KEY, created);
            return created;
        }
    }

    private static Map<String, byte[]> readRuntimeClasses() {
        // A missing resource and an empty jar both end in IllegalStateException through the catch
        // below.
        try (InputStream embedded = ChaosMergeBridgeRuntime.class.getModule().getResourceAsStream(RUNTIME_PATH)) {
            if (embedded == null) {
                throw new IOException("Missing " + RUNTIME_PATH);
            }
            var classes = new HashMap<String, byte[]>();
            try (var nested = new JarInputStream(embedded)) {
                for (JarEntry entry = nested.getNextJarEntry(); entry != null; entry = nested.getNextJarEntry()) {
                    if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                        // An entry such as "a/b/C.class" becomes the name "a.b.C". A repeated name
                        // keeps the bytes of the later entry.
                        String name = entry.getName().substring(0, entry.getName().length() - ".class".length())
                            .replace('/', '.');
                        classes.put(name, nested.readAllBytes());
                    }
                }
            }
            if (classes.isEmpty()) {
                throw new IOException("Empty " + RUNTIME_PATH);
            }
            // The map is copied into an immutable one, so the loader's class table cannot change
            // after it is built.
            return Map.copyOf(classes);
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot read embedded ChaosMerge runtime", exception);
        }
    }

    private static final class NestedRuntimeClassLoader extends ClassLoader {
        private final Map<String, byte[]> classes;

        private NestedRuntimeClassLoader(Map<String, byte[]> classes, ClassLoader parent) {
            super("ChaosMerge embedded runtime API 3", parent);
            this.classes = classes;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Runtime classes are defined here instead of being delegated to the parent.
            if (!name.startsWith(RUNTIME_PACKAGE)) {
                return super.loadClass(name, resolve);
            }
            // The per-name lock and the findLoadedClass check keep a class from being defined
            // twice. A second defineClass for the same name would throw LinkageError.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    // For runtime-package names the parent is never consulted, so a name absent
                    // from the map fails with ClassNotFoundException.
                    loaded = findClass(name);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            byte[] bytecode = classes.get(name);
            if (bytecode == null) {
                throw new ClassNotFoundException(name);
            }
            return defineClass(name, bytecode, 0, bytecode.length);
        }
    }
}
