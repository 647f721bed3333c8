// Stand-in for libxposed API 101's XposedModuleInterface, which no registry serves: the two callbacks
// MainModule overrides and their params.
package io.github.libxposed.api;

public interface XposedModuleInterface {

    interface SystemServerStartingParam {
        ClassLoader getClassLoader();
    }

    interface PackageReadyParam {
        String getPackageName();

        ClassLoader getClassLoader();
    }

    default void onSystemServerStarting(SystemServerStartingParam param) {}

    default void onPackageReady(PackageReadyParam param) {}
}
