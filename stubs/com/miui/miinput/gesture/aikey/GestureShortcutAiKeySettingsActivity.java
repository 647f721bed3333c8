// Stand-in for HyperOS's AI key settings page in com.miui.securitycore, which no registry serves: its
// fragment a builds the click (c) and long-press (d) dropdowns with the stock functions.
package com.miui.miinput.gesture.aikey;

import android.os.Bundle;

public class GestureShortcutAiKeySettingsActivity {

    public static class a {
        public DropDown c;
        public DropDown d;

        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            c = new DropDown();
            d = new DropDown();
        }
    }

    /** A dropdown preference: o holds the labels, p the keys at the same indexes; h and i set them. */
    public static class DropDown {
        public CharSequence[] o = {"无", "小爱同学", "超级小爱记忆"};
        public CharSequence[] p = {"none", "launch_voice_assistant", "launch_ai_memory"};

        public void h(CharSequence[] labels) {
            o = labels;
        }

        public void i(CharSequence[] keys) {
            p = keys;
        }
    }
}
