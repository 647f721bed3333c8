// Stand-in for HyperOS's AI key rule in system_server, which no registry serves: it knows only the stock
// functions, falls back to "none" for any other and records what it was asked to run.
package com.android.server.input.shortcut.singlekeyrule;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MiAiKeyRule {

    /** The functions stock HyperOS runs for the AI key. */
    public static final Set<String> STOCK = Set.of("none", "launch_voice_assistant", "launch_ai_memory");
    /** What triggerFunction ran, as "function/trigger". */
    public static final List<String> TRIGGERED = new ArrayList<>();

    private final Context mContext;

    public MiAiKeyRule(Context context) {
        mContext = context;
    }

    public void triggerFunction(String function, String trigger) {
        TRIGGERED.add(function + "/" + trigger);
    }

    public static class HandleMiAiKey {
        private final String mClickMiAiKeyFunction;
        private final String mLongPressMiAiKeyFunction;

        public HandleMiAiKey(String clickFunction, String longPressFunction) {
            mClickMiAiKeyFunction = clickFunction;
            mLongPressMiAiKeyFunction = longPressFunction;
        }

        public String getClickFunction() {
            return STOCK.contains(mClickMiAiKeyFunction) ? mClickMiAiKeyFunction : "none";
        }

        public String getLongPressFunction() {
            return STOCK.contains(mLongPressMiAiKeyFunction) ? mLongPressMiAiKeyFunction : "none";
        }

        public static class AppStatusCheck {
            /** The function to run instead, or null when function may run. */
            public static String needFallbackToNone(String function, String trigger) {
                return STOCK.contains(function) ? null : "none";
            }
        }
    }
}
