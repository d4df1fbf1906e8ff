package com.dorletro.metro.ui.home

import android.content.Context
import com.dorletro.metro.data.ConfigIO

/** 生成配置备份数据 */
suspend fun backupConfig(ctx: Context): ByteArray = ConfigIO.backup(ctx)
