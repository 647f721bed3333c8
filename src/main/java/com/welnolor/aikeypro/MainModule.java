/*
 * Xposed entry point that hooks two processes. In system_server it stores the server class loader
 * and then installs three hooks in order. Together they stop a managed AI-key action from being
 * reset to "none", make the getters return the stored key unchanged, and route the trigger to
 * dispatch. dispatch runs extension actions itself and forwards native ones by reflection. In the
 * settings package it hooks the preference screen and appends missing managed actions to both
 * dropdowns. Reflective handles live in fields: the context field is cached while the hooks are
 * installed, and the native trigger methods are resolved lazily on the first dispatch.
 */
package com.welnolor.aikeypro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 模块入口类。
 *
 * <p>工作点：
 * <ul>
 *   <li>system_server：{@link #onSystemServerStarting}
 *     <ul>
 *       <li>{@code hookFallbackBlocker}：Hook {@code AppStatusCheck#needFallbackToNone}，
 *           当 trigger = click/long_press_mi_ai_key 且功能在 {@link Actions#ALL} 内时直接返回 null；
 *       <li>{@code hookFunctionGetters}：Hook getClickFunction/getLongPressFunction，
 *           字段值为可管理动作时原样返回；
 *       <li>{@code hookRuleTrigger}：Hook MiAiKeyRule#triggerFunction，可管理动作交给
 *           {@code dispatch}：ext_* 由模块自己执行，其余交回 ShortCutActionsUtils。
 *     </ul>
 *   <li>{@code com.miui.securitycore}：{@link #onPackageReady}，Hook
 *       {@code GestureShortcutAiKeySettingsActivity$a.onCreatePreferences}，给点击/长按两个下拉
 *       追加 {@link Actions#ALL} 中尚未存在的选项。
 * </ul>
 */
public class MainModule extends XposedModule {

    private static final String TAG = "AIKeyPro";
    /** 放着 AI 键设置页的宿主包。 */
    private static final String PKG_SETTINGS = "com.miui.securitycore";

    // ---- 小米侧类名常量 ----
    private static final String CLS_RULE =
            "com.android.server.input.shortcut.singlekeyrule.MiAiKeyRule";
    /**
     * Nested classes are named with '$' because Class.forName expects binary names.
     */
    private static final String CLS_HANDLE = CLS_RULE + "$HandleMiAiKey";
    private static final String CLS_APP_STATUS = CLS_HANDLE + "$AppStatusCheck";
    private static final String CLS_SCAU = "com.miui.server.input.util.ShortCutActionsUtils";
    private static final String CLS_SETTINGS_FRAGMENT =
            "com.miui.miinput.gesture.aikey.GestureShortcutAiKeySettingsActivity$a";

    /** system_server 的 ClassLoader */
    private ClassLoader mServerLoader;

    // ScAU 反射缓存（system_server 内触发链路用）
    private Method mScauGetInstance;
    private Method mScauTrigger;
    private Field mContextField;

    // ---- system_server ----

    @Override
    public void onSystemServerStarting(XposedModuleInterface.SystemServerStartingParam param) {
        // Must be set before the hooks below, since every Class.forName in them loads through this
        // loader.
        mServerLoader = param.getClassLoader();
        // One try covers all three installs. If one throws, the later ones are skipped, but hooks
        // already installed stay active.
        try {
            hookFallbackBlocker();
            hookFunctionGetters();
            hookRuleTrigger();
            log(Log.INFO, TAG, "system_server hooks installed");
        } catch (Throwable t) {
            log(Log.ERROR, TAG, "install system_server hooks failed", t);
        }
    }

    @Override
    public void onPackageReady(XposedModuleInterface.PackageReadyParam param) {
        // This callback runs for every loaded package; only the settings host gets the UI hook.
        if (!PKG_SETTINGS.equals(param.getPackageName())) {
            return;
        }
        try {
            // initialize=false looks the class up without running its static initializer.
            Class<?> settingsFragmentClass =
                    Class.forName(CLS_SETTINGS_FRAGMENT, false, param.getClassLoader());
            Method onCreatePreferences = settingsFragmentClass.getDeclaredMethod(
                    "onCreatePreferences", Bundle.class, String.class);
            hook(onCreatePreferences).intercept(new XposedInterface.Hooker() {
                @Override
                public Object intercept(XposedInterface.Chain chain) throws Throwable {
                    // The original runs first so the dropdowns already exist. Injection errors are
                    // caught here, so the page still gets its original result and opens
                    // unmodified.
                    Object result = chain.proceed();
                    try {
                        injectDropdowns(chain.getThisObject());
                    } catch (Throwable t) {
                        log(Log.ERROR, TAG, "inject dropdowns failed", t);
                    }
                    return result;
                }
            });
            log(Log.INFO, TAG, "settings UI hook installed");
        } catch (Throwable t) {
            log(Log.ERROR, TAG, "install settings UI hook failed", t);
        }
    }

    /**
     * MiAiKeyRule$HandleMiAiKey$AppStatusCheck#needFallbackToNone(function, trigger)：
     * trigger 为 AI 键点击/长按且 function 为可管理动作时不调用原方法，直接返回 null；
     * 其余情况原样执行。
     */
    private void hookFallbackBlocker() throws Exception {
        Class<?> appStatusCheckClass = Class.forName(CLS_APP_STATUS, false, mServerLoader);
        Method needFallbackToNone =
                appStatusCheckClass.getDeclaredMethod("needFallbackToNone", String.class, String.class);
        hook(needFallbackToNone).intercept(new XposedInterface.Hooker() {
            @Override
            public Object intercept(XposedInterface.Chain chain) throws Throwable {
                // Argument 0 is the function key and argument 1 is the trigger string.
                String key = (String) chain.getArg(0);
                String trigger = (String) chain.getArg(1);
                if (isAiKeyAction(trigger) && Actions.isManaged(key)) {
                    // For a managed key on an AI-key trigger the original method never runs, and
                    // the caller sees null.
                    return null;
                }
                return chain.proceed();
            }
        });
    }

    private void hookFunctionGetters() throws Exception {
        Class<?> handleClass = Class.forName(CLS_HANDLE, false, mServerLoader);

        // 抓内部字段：点击 / 长按 各自保存的功能 key。
        mClickFunctionField = handleClass.getDeclaredField("mClickMiAiKeyFunction");
        // Both fields are private; the handles are kept for the getter hooks below.
        mClickFunctionField.setAccessible(true);
        mLongPressFunctionField = handleClass.getDeclaredField("mLongPressMiAiKeyFunction");
        mLongPressFunctionField.setAccessible(true);

        // 字段值为可管理动作时 getter 直接返回该值，否则走原逻辑。
        hookGetter(handleClass, "getClickFunction", mClickFunctionField);
        hookGetter(handleClass, "getLongPressFunction", mLongPressFunctionField);
    }

    private void hookGetter(Class<?> handleClass, String methodName, Field field) throws Exception {
        Method m = handleClass.getDeclaredMethod(methodName);
        hook(m).intercept(new XposedInterface.Hooker() {
            @Override
            public Object intercept(XposedInterface.Chain chain) throws Throwable {
                // The stored key is read straight from the instance. For example, a stored
                // "ext_custom" is returned as is, while an unknown key or null falls through to
                // the original getter.
                Object real = field.get(chain.getThisObject());
                if (real instanceof String && Actions.isManaged((String) real)) {
                    return real;
                }
                return chain.proceed();
            }
        });
    }

    private void hookRuleTrigger() throws Exception {
        Class<?> ruleClass = Class.forName(CLS_RULE, false, mServerLoader);
        // dispatch reads the context through this handle, so dispatch is only reached after this
        // line has succeeded.
        mContextField = ruleClass.getDeclaredField("mContext");
        mContextField.setAccessible(true);

        Method triggerFunction =
                ruleClass.getDeclaredMethod("triggerFunction", String.class, String.class);
        hook(triggerFunction).intercept(new XposedInterface.Hooker() {
            @Override
            public Object intercept(XposedInterface.Chain chain) throws Throwable {
                String function = (String) chain.getArg(0);
                String trigger = (String) chain.getArg(1);
                // Both conditions must hold. For example, "mute" with a trigger other than
                // click/long press still goes to the original.
                if (!isAiKeyAction(trigger) || !Actions.isManaged(function)) {
                    return chain.proceed();
                }
                dispatch(chain.getThisObject(), function, trigger);
                // Returning null without proceeding means the original triggerFunction body is
                // skipped for managed keys.
                return null;
            }
        });
    }

    /**
     * 真正触发动作：
     * <ul>
     *   <li>{@link Actions#EXT_LAUNCH_APP}：按「模块内」应用配置启动应用。
     *   <li>{@link Actions#EXT_CUSTOM}：读「模块内」自定义配置执行（打开网页、启动 Activity 等）。
     *   <li>其余：交回 ScAU.triggerFunction 让小米原生逻辑处理。
     * </ul>
     * 配置读自模块的远程偏好（{@link Prefs#GROUP}）；Context 取自 MiAiKeyRule 的 mContext 字段。
     */
    private void dispatch(Object ruleInstance, String function, String trigger) {
        try {
            Context ctx = (Context) mContextField.get(ruleInstance);
            // Any trigger other than long press, that is "click_mi_ai_key", selects the short_*
            // preference keys.
            boolean isLongPress = "long_press_mi_ai_key".equals(trigger);

            if (Actions.EXT_LAUNCH_APP.equals(function)) {
                // For example, a long press reads "long_app" and a click reads "short_app".
                String pkg = getRemotePreferences(Prefs.GROUP).getString(Prefs.appKey(isLongPress), null);
                // An unset or empty package does nothing and logs nothing.
                if (pkg == null || pkg.isEmpty()) {
                    return;
                }
                android.content.Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
                if (intent != null) {
                    // The flag lets startActivity succeed from a context that is not an Activity.
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } else {
                    log(Log.WARN, TAG, "no launch intent for " + pkg);
                }
                return;
            }

            if (Actions.EXT_CUSTOM.equals(function)) {
                SharedPreferences prefs = getRemotePreferences(Prefs.GROUP);
                // An unset type falls back to url. Unset data becomes "", which makes
                // executeCustom log a warning and return.
                String type = prefs.getString(Prefs.typeKey(isLongPress), Prefs.TYPE_URL);
                String data = prefs.getString(Prefs.dataKey(isLongPress), "");
                executeCustom(ctx, type, data);
                return;
            }

            // 小米原生动作：交回 ScAU.triggerFunction，走小米自己的处理。
            ensureScau();
            // getInstance is static, so the receiver is null.
            Object scau = mScauGetInstance.invoke(null, ctx);
            // triggerFunction(function, trigger, null, true)
            mScauTrigger.invoke(scau, function, trigger, null, true);
        } catch (Throwable t) {
            // Every failure, including reflection and start errors, is logged here, so the hook
            // still returns normally.
            log(Log.ERROR, TAG, "dispatch " + function + " failed", t);
        }
    }

    private void ensureScau() throws Exception {
        // mScauTrigger is assigned last, so non-null means both handles are ready; if its lookup
        // failed, the next call retries.
        if (mScauTrigger != null) {
            return;
        }
        Class<?> scauClass = Class.forName(CLS_SCAU, false, mServerLoader);
        mScauGetInstance = scauClass.getMethod("getInstance", Context.class);
        mScauTrigger = scauClass.getMethod(
                "triggerFunction", String.class, String.class, Bundle.class, boolean.class);
    }

    /** 执行「完全自定义动作」配置：url 用 ACTION_VIEW 打开、activity 按组件名启动、
     *  broadcast 发广播、shell 用 sh -c 执行。 */
    private void executeCustom(Context ctx, String type, String data) {
        // Empty data stops before the switch. A null type would make the string switch throw, and
        // the catch below logs that.
        if (data == null || data.isEmpty()) {
            log(Log.WARN, TAG, "custom action has no data");
            return;
        }
        try {
            // TYPE_APP has no case here, so a stored "app" type reaches default and only warns.
            switch (type) {
                case Prefs.TYPE_URL: {
                    android.content.Intent intent = new android.content.Intent(
                            android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(data));
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                    break;
                }
                case Prefs.TYPE_ACTIVITY: {
                    android.content.ComponentName cn =
                            android.content.ComponentName.unflattenFromString(data);
                    if (cn == null) {
                        log(Log.WARN, TAG, "bad component: " + data);
                        return;
                    }
                    android.content.Intent intent = new android.content.Intent();
                    intent.setComponent(cn);
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                    break;
                }
                case Prefs.TYPE_BROADCAST:
                    // data becomes the action of an implicit broadcast intent.
                    ctx.sendBroadcast(new android.content.Intent(data));
                    break;
                case Prefs.TYPE_SHELL:
                    // The process is started and not waited on; its output and exit code are not
                    // read.
                    Runtime.getRuntime().exec(new String[]{"sh", "-c", data});
                    break;
                default:
                    log(Log.WARN, TAG, "unknown custom type: " + type);
            }
        } catch (Throwable t) {
            log(Log.ERROR, TAG, "execute custom " + type + " failed", t);
        }
    }

    private static boolean isAiKeyAction(String trigger) {
        // Exact string match; any other trigger, or null, is not an AI-key action.
        return "click_mi_ai_key".equals(trigger) || "long_press_mi_ai_key".equals(trigger);
    }

    // MiAiKeyRule$HandleMiAiKey 的点击/长按功能字段
    private Field mClickFunctionField;
    private Field mLongPressFunctionField;

    private void injectDropdowns(Object fragment) throws Exception {
        // getField finds only public fields, and a missing one throws out to the hook's catch.
        for (String fieldName : new String[]{"c", "d"}) {
            // 取出设置页的两个下拉（public 字段），为 null 就跳过。
            Object dropdown = fragment.getClass().getField(fieldName).get(fragment);
            if (dropdown == null) continue;
            appendEntries(dropdown);
        }
    }

    private void appendEntries(Object dropdown) throws Exception {
        Field labelsField = dropdown.getClass().getField("o");
        Field keysField = dropdown.getClass().getField("p");

        CharSequence[] existingLabels = (CharSequence[]) labelsField.get(dropdown);
        CharSequence[] existingKeys = (CharSequence[]) keysField.get(dropdown);
        // If either array is null, the dropdown is left unchanged.
        if (existingLabels == null || existingKeys == null) return;

        List<CharSequence> labels = new ArrayList<>(Arrays.asList(existingLabels));
        List<CharSequence> keys = new ArrayList<>(Arrays.asList(existingKeys));

        // 追加下拉里还没有的可管理动作：key 进 keys，中文名进 labels。
        for (Map.Entry<String, String> entry : Actions.ALL.entrySet()) {
            // Keys already present are skipped. For example, an existing "mute" is not added
            // twice, while absent keys are appended in the map's order.
            if (!keys.contains(entry.getKey())) {
                keys.add(entry.getKey());
                // keys and labels grow together, so index i in one still matches index i in the
                // other.
                labels.add(entry.getValue());
            }
        }

        // The labels array goes to h and the keys array goes to i. Both lists gained the same
        // entries, so their lengths stay equal.
        Method setLabels = dropdown.getClass().getMethod("h", CharSequence[].class);
        Method setKeys = dropdown.getClass().getMethod("i", CharSequence[].class);
        // Casting to Object makes reflective invoke pass the array as one argument instead of
        // spreading it into varargs.
        setLabels.invoke(dropdown, (Object) labels.toArray(new CharSequence[0]));
        setKeys.invoke(dropdown, (Object) keys.toArray(new CharSequence[0]));
    }

}
