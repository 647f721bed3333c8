/*
 * Holds fixed composable lambdas that are created once: a small top bar titled with the module
 * name, and the usage hint.
 */
package com.welnolor.aikeypro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.SmallTopAppBar

internal object ComposableSingletons {
	val topBar: @Composable () -> Unit = 
		@Composable {
			SmallTopAppBar("AI 键增强")
		}
	/**
	 * Has a ColumnScope receiver, so it can be passed straight to Card's content parameter.
	 */
	val usageCard: @Composable ColumnScope.() -> Unit = 
		@Composable {
			BasicComponent(title = "怎么使用", summary = "打开 设置 → AI 键，把短按/长按设为「启动应用（模块内配置）」或「完全自定义（模块内配置）」。其余新增选项（手电筒、相机、截屏等）可直接选择。")
		}
}
