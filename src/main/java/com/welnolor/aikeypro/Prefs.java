package com.welnolor.aikeypro;

/**
 * 模块的「扩展动作配置」键 —— 点击用 short_*，长按用 long_*。
 *
 * <p>存于 {@code getRemotePreferences(GROUP)}：
 * —— 启动应用：short_app / long_app，真实包名；
 * —— 完全自定义：short_type / long_type（值为 {@link #TYPE_URL} 等）/ short_data / long_data，
 *    data 的含义随 type 变化：url=网址、activity=组件名、broadcast=广播动作、shell=命令。
 */
public final class Prefs {

    /** remote preferences 分组名 */
    public static final String GROUP = "aikeypro";

    // ---- 启动应用 ----
    public static final String SHORT_APP = "short_app";
    public static final String LONG_APP = "long_app";

    // ---- 完全自定义 ----
    public static final String SHORT_TYPE = "short_type";
    /**
     * Click and long press are configured independently. A long press never falls back to the
     * short_* values.
     */
    public static final String LONG_TYPE = "long_type";
    public static final String SHORT_DATA = "short_data";
    public static final String LONG_DATA = "long_data";

    /** 自定义类型：打开网页（ACTION_VIEW），data=网址 */
    public static final String TYPE_URL = "url";
    /** 自定义类型：启动 Activity（显式 intent），data=ComponentName.flattenToString() */
    public static final String TYPE_ACTIVITY = "activity";
    /** 自定义类型：发送广播，data=广播动作串 */
    public static final String TYPE_BROADCAST = "broadcast";
    /** 自定义类型：shell 命令（sh -c 执行），data=命令行 */
    public static final String TYPE_SHELL = "shell";
    /** 类型：启动应用 */
    public static final String TYPE_APP = "app";

    private Prefs() {}

    /**
     * A click (false) reads short_app, and a long press (true) reads long_app.
     */
    public static String appKey(boolean isLongPress) {
        return isLongPress ? LONG_APP : SHORT_APP;
    }

    /** 自定义类型键 */
    public static String typeKey(boolean isLongPress) {
        // dispatch uses the same flag for type and data, so short_type is always paired with
        // short_data.
        return isLongPress ? LONG_TYPE : SHORT_TYPE;
    }

    /** 自定义数据键 */
    public static String dataKey(boolean isLongPress) {
        return isLongPress ? LONG_DATA : SHORT_DATA;
    }
}
