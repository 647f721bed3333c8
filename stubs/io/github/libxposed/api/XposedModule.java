// Stand-in for libxposed API 101's XposedModule, which no registry serves: a module's base class that
// hands every XposedInterface call to the framework that attached itself.
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public abstract class XposedModule implements XposedInterface, XposedModuleInterface {

    private XposedInterface mBase;

    /** Called once by the framework right after it creates the module. */
    public final void attachFramework(XposedInterface base) {
        mBase = base;
    }

    @Override
    public HookBuilder hook(Method origin) {
        return mBase.hook(origin);
    }

    @Override
    public void log(int priority, String tag, String msg) {
        mBase.log(priority, tag, msg);
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        mBase.log(priority, tag, msg, tr);
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        return mBase.getRemotePreferences(group);
    }
}
