// Stand-in for HyperOS's shortcut runner in system_server, which no registry serves: it records each
// function it is asked to run with its arguments.
package com.miui.server.input.util;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortCutActionsUtils {

    private static final ShortCutActionsUtils sInstance = new ShortCutActionsUtils();
    /** Each call of triggerFunction, as "[function, trigger, extras, haptic]". */
    public static final List<String> TRIGGERED = new ArrayList<>();

    public static ShortCutActionsUtils getInstance(Context context) {
        return sInstance;
    }

    public boolean triggerFunction(String function, String trigger, Bundle extras, boolean haptic) {
        TRIGGERED.add(Arrays.asList(function, trigger, extras, haptic).toString());
        return true;
    }
}
