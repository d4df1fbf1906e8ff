/*
 * Models a task as one sealed state: idle, running with a stage and fraction, done, or failed.
 */
package com.dorletro.metro.ui.project

import java.io.File

/** 任务状态：空闲、进行中、完成、失败 */
internal sealed interface VState {
    data object Idle : VState
    data class Running(val stage: String, val frac: Float) : VState
    data class Done(val file: File, val w: Int, val h: Int, val secs: Float) : VState
    data class Failed(val msg: String) : VState
}
