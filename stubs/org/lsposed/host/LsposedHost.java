// Stand-in for the LSPosed framework, which no registry serves: it loads the module named in
// META-INF/xposed/java_init.list, attaches itself, keeps the hookers per method and lets its caller invoke
// a hooked method through them; log goes to android.util.Log, remote preferences are the module app's
// SharedPreferences of that group.
package org.lsposed.host;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LsposedHost implements XposedInterface {

    private final Context mModuleContext;
    private final Map<Method, List<Hooker>> mHookers = new HashMap<>();
    private final XposedModule mModule;

    /** Loads and attaches the module; moduleContext is the module app, whose preferences are served remotely. */
    public LsposedHost(Context moduleContext) throws Exception {
        mModuleContext = moduleContext;
        ClassLoader loader = LsposedHost.class.getClassLoader();
        String entry;
        try (InputStream in = loader.getResourceAsStream("META-INF/xposed/java_init.list")) {
            entry = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+")[0];
        }
        mModule = (XposedModule) Class.forName(entry, true, loader).getDeclaredConstructor().newInstance();
        mModule.attachFramework(this);
    }

    public void startSystemServer(ClassLoader serverLoader) {
        mModule.onSystemServerStarting(() -> serverLoader);
    }

    public void packageReady(String packageName, ClassLoader loader) {
        mModule.onPackageReady(new XposedModuleInterface.PackageReadyParam() {
            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        });
    }

    /** Calls method as the hooked process would: through its hookers in order, the last proceed() runs it. */
    public Object invoke(Method method, Object thisObject, Object... args) throws Throwable {
        return proceed(mHookers.getOrDefault(method, List.of()), 0, method, thisObject, args);
    }

    private Object proceed(List<Hooker> hookers, int index, Method method, Object thisObject, Object[] args)
            throws Throwable {
        if (index == hookers.size()) {
            method.setAccessible(true);
            try {
                return method.invoke(thisObject, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        return hookers.get(index).intercept(new Chain() {
            @Override
            public Object getArg(int i) {
                return args[i];
            }

            @Override
            public Object getThisObject() {
                return thisObject;
            }

            @Override
            public Object proceed() throws Throwable {
                return LsposedHost.this.proceed(hookers, index + 1, method, thisObject, args);
            }
        });
    }

    @Override
    public HookBuilder hook(Method origin) {
        return hooker -> mHookers.computeIfAbsent(origin, m -> new ArrayList<>()).add(hooker);
    }

    @Override
    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public SharedPreferences getRemotePreferences(String group) {
        // Returns the module app's own preferences, which can be edited here. The remote
        // preferences a hooked process gets from LSPosed are read-only.
        return mModuleContext.getSharedPreferences(group, Context.MODE_PRIVATE);
    }
}
