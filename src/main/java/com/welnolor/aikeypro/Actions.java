/*
 * Defines the fixed set of action keys the module takes over, each mapped to the display name
 * shown in the settings dropdowns, plus a membership test. The map is filled once in the static
 * block. The 33 native keys go in first and the two module-only extension keys go in last, and
 * that insertion order is the order in which missing entries are appended to a dropdown. isManaged
 * is the check the system-side hooks use to decide whether to intercept a key; any key outside the
 * map is left to the original code.
 */
package com.welnolor.aikeypro;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "可管理动作"清单 —— 模块只处理这些动作，列表之外的动作一律不动。
 *
 * <p>包含两类：
 * <ul>
 *   <li><b>小米 AI 键原生动作</b>：{@link #ALL} 的前 33 项（去掉 ext_* 的剩余键）。
 *       选中后由模块交回小米的 ShortCutActionsUtils 处理。</li>
 *   <li><b>模块扩展动作</b>：{@link #EXT_LAUNCH_APP} 按「模块内 app 配置」启动应用；
 *       {@link #EXT_CUSTOM} 读取「模块内 自定义配置」并执行（打开网页、启动 Activity 等）。</li>
 * </ul>
 *
 * <p>本类被两端共用：设置界面决定「列哪些、用什么中文名显示」，
 * system_server 内（MainModule）决定「判定哪些是本模块负责的 key」。
 */
public final class Actions {

    /** 扩展动作伪 key：模块内「完全自定义动作」。非真实小米 action，模块专用。 */
    public static final String EXT_CUSTOM = "ext_custom";

    /** 扩展动作伪 key：模块内「启动应用快捷动作」。模块专用。 */
    public static final String EXT_LAUNCH_APP = "ext_launch_app";

    /** 全部可管理动作：key -> 中文名。保留插入顺序（= 下拉展示顺序）。 */
    public static final Map<String, String> ALL = new LinkedHashMap<>();

    static {
        // ===== 小米 AI 键原生动作（33 项）=====
        ALL.put("launch_ai_memory", "超级小爱记忆");
        ALL.put("launch_voice_assistant", "小爱同学");
        ALL.put("launch_voice_note", "语音笔记");
        ALL.put("launch_peep_protection", "窥屏防护");
        ALL.put("mute", "静音");
        ALL.put("zen_mode", "勿扰模式");
        // "none" is a managed key too, so the hooks intercept it like any other native key and
        // hand it back to the native trigger path.
        ALL.put("none", "无");
        ALL.put("turn_on_torch", "手电筒");
        ALL.put("launch_camera", "相机");
        ALL.put("launch_camera_and_take_photo", "拍照");
        ALL.put("launch_camera_capture", "相机（拍照模式）");
        ALL.put("launch_camera_video", "相机（录像模式）");
        ALL.put("screen_shot", "截屏");
        ALL.put("partial_screen_shot", "区域截屏");
        ALL.put("launch_calculator", "计算器");
        ALL.put("launch_alipay_scanner", "支付宝扫码");
        ALL.put("launch_alipay_payment_code", "支付宝付款码");
        ALL.put("launch_alipay_bus_code", "支付宝乘车码");
        ALL.put("launch_wechat_scanner", "微信扫码");
        ALL.put("launch_wechat_payment_code", "微信付款码");
        ALL.put("launch_wechat_bus_code", "微信乘车码");
        ALL.put("launch_recents", "最近任务");
        ALL.put("launch_home", "回到桌面");
        ALL.put("go_to_sleep", "睡眠");
        ALL.put("launch_control_center", "控制中心");
        ALL.put("launch_notification_center", "通知中心");
        ALL.put("launch_screen_recorder", "屏幕录制");
        ALL.put("launch_sound_recorder", "录音机");
        ALL.put("launch_mi_creation", "小米创作");
        ALL.put("launch_xiaoai_screen_identification", "小爱识屏");
        ALL.put("launch_smarthome", "智能家居");
        ALL.put("launch_global_search", "全局搜索");
        ALL.put("launch_ai_shortcut", "AI 快捷功能");

        // ===== 模块扩展动作 =====
        ALL.put(EXT_LAUNCH_APP, "启动应用（模块内配置）");
        // Putting the extension keys last makes them land after every native option when they are
        // appended to a dropdown.
        ALL.put(EXT_CUSTOM, "完全自定义（模块内配置）");
    }

    /** 是否为本模块可管理的动作（ALL 之内） */
    public static boolean isManaged(String key) {
        // A null key returns false. Matching is exact and case-sensitive, so "Mute" is not managed
        // while "mute" is.
        return key != null && ALL.containsKey(key);
    }

    /**
     * Only static members, so instances are never created.
     */
    private Actions() {}
}
