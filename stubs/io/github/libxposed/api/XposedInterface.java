// Stand-in for libxposed API 101's XposedInterface, which no registry serves: only the members MainModule calls.
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public interface XposedInterface {

    /** One call of a hooked method as a hooker sees it; proceed() runs the next hooker, the last the original. */
    interface Chain {
        Object getArg(int index);

        Object getThisObject();

        Object proceed() throws Throwable;
    }

    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    interface HookBuilder {
        void intercept(Hooker hooker);
    }

    HookBuilder hook(Method origin);

    void log(int priority, String tag, String msg);

    void log(int priority, String tag, String msg, Throwable tr);

    SharedPreferences getRemotePreferences(String group);
}
