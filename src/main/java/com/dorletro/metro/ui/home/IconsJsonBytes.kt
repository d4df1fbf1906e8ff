package com.dorletro.metro.ui.home

import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.render.Library
import kotlinx.serialization.builtins.ListSerializer

// 全部自定义图标序列化为 UTF-8 JSON 字节
internal suspend fun iconsJsonBytes(): ByteArray =
    Repo.json.encodeToString(ListSerializer(CustomIcon.serializer()), Library.icons).toByteArray()
