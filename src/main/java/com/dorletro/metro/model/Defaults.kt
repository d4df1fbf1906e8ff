package com.dorletro.metro.model

/** 新项目的默认内容与外观预设 */
object Defaults {
    /**
     * The default argument is read from Display.lang on every call, not once. So blank() and
     * sample(), which pass nothing, pick up whatever language is current when a project is
     * created.
     */
    fun ledMessages(lang: DisplayLang = Display.lang): List<LedMsg> {
        // Each language branch yields exactly four strings in a fixed order: the next-station
        // prefix, the train-type sentence, the approaching sentence and the bracketed transfer
        // sentence. Because the when is an expression, a new DisplayLang value needs its own
        // branch here.
        val dict = when (lang) {
            DisplayLang.JA -> listOf("次は", "この電車は <r>{type}</> {dest}行です", "まもなく {next}", "[[{transfer}はお乗り換えです  ]]")
            DisplayLang.ZH -> listOf("下一站", "本次列车开往 {dest}  <r>{type}</>", "即将到达 {next}", "[[可换乘 {transfer}  ]]")
            DisplayLang.TW -> listOf("下一站", "本班列車往 {dest}  <r>{type}</>", "即將抵達 {next}", "[[可轉乘 {transfer}  ]]")
        }
        // List destructuring calls component1..component4. A branch with fewer than four entries
        // would throw at runtime, and extra entries would be silently ignored.
        val (nxt, frame, soon, xfer) = dict
        // 三组信息：0 = 下一站，1 = 即将到达，2 = 当前站
        return listOf(
            LedMsg(text = "<g>{next}</> {next_en} ({next_no})", mode = 4, color = 0xFFFF9A1FL, head = nxt, headColor = 0xFFFF3B30L, phase = 0),
            LedMsg(text = "$frame  This is the {type_en} train for {dest_en}.", mode = 0, color = 0xFFFF9A1FL, phase = 0),
            LedMsg(text = soon, mode = 2, color = 0xFF2BE04AL, secs = 4f, phase = 1),
            LedMsg(text = "Arriving at {next_en}  ${xfer}Doors on the {door_en} side will open.", mode = 0, color = 0xFFFF9A1FL, phase = 1),
            LedMsg(text = "{cur}", mode = 1, color = 0xFFFFFFFFL, secs = 3f, phase = 2),
            LedMsg(text = "{cur_en} {cur_no}", mode = 3, color = 0xFFFF9A1FL, phase = 2),
        )
    }

    /**
     * Builds three announcement lists with one segment per language tag, covering the next-stop,
     * approaching and terminal announcements. The zh-CN and zh-TW segments are included but
     * created with on = false, so only Japanese and English start active.
     */
    fun announce(): AnnounceConfig {
        val bound = listOf(
            AnnSeg(lang = "ja-JP", text = "この電車は、{type}、{dest}行きです。次は、{next}、{next}です。[[{transfer}はお乗り換えです。]]"),
            AnnSeg(lang = "en-US", text = "This is the {type_en} train bound for {dest_en}. The next station is {next_en}, {next_no}. [[Please change here for the {transfer_en}.]]"),
            AnnSeg(lang = "zh-CN", text = "本次列车开往{dest_zh}。下一站，{next_zh}。[[可换乘{transfer_zh}。]]", on = false),
            AnnSeg(lang = "zh-TW", text = "本班列車往{dest_tw}。下一站，{next_tw}。[[可轉乘{transfer_tw}。]]", on = false),
        )
        val soon = listOf(
            AnnSeg(lang = "ja-JP", text = "まもなく、{next}、{next}です。お出口は{door}側です。[[{transfer}はお乗り換えです。]]"),
            AnnSeg(lang = "en-US", text = "We will soon make a brief stop at {next_en}. The doors on the {door_en} side will open."),
            AnnSeg(lang = "zh-CN", text = "{next_zh}站就要到了，请从{door_zh}侧车门下车。", on = false),
            AnnSeg(lang = "zh-TW", text = "{next_tw}站快到了，請從{door_tw}側車門下車。", on = false),
        )
        // The terminal list has only ja-JP and en-US segments. In the English one, the whole text
        // sits inside the bracket marker.
        val terminal = listOf(
            AnnSeg(lang = "ja-JP", text = "{cur}です。[[{terminal_msg}]]"),
            AnnSeg(lang = "en-US", text = "[[{terminal_msg_en}]]"),
        )
        // A new AnnounceConfig is built on every call, so each project receives its own lists.
        return AnnounceConfig(depart = bound, soon = soon, stop = terminal)
    }

    /** 空白新项目（图标题取项目名） */
    fun blank(name: String): Project {
        // Only the name, map title, LED messages and announcements are set. Every other Project
        // field keeps its constructor default.
        return Project(name = name, style = MapStyle(title = name),
            led = LedConfig(messages = ledMessages()),
            announce = announce())
    }

    /** 示例项目（15 站 4 线） */
    fun sample(name: String): Project {
        // Converts integer grid coordinates to the Float fields Station expects. The five names go
        // positionally into Names in the order main, ruby, English, Chinese, Korean.
        fun st(x: Int, y: Int, main: String, ruby: String, en: String, zh: String, ko: String,
               door: Int = 0, dir: LabelDir = LabelDir.AUTO): Station =
            Station(x = x.toFloat(), y = y.toFloat(), name = Names(main, ruby, en, zh, ko), label = dir, doorSide = door)

        // Refers to the station only by s.id, so every station must be created before the lines
        // that use it. The min value becomes minutes, defaulting to 2.
        fun n(s: Station, min: Int = 2, bend: Int = 0): LineNode =
            LineNode(s.id, minutes = min, bend = bend)

        // All coordinates are multiples of 40. The sixth argument is the door value, passed
        // positionally, and the last one picks the label direction.
        val nishihama = st(80, 400, "西浜", "にしはま", "Nishihama", "西滨", "니시하마", 1, LabelDir.S)
        val aobadai = st(320, 400, "青葉台", "あおばだい", "Aobadai", "青叶台", "아오바다이", 0, LabelDir.NW)
        val chuo = st(600, 400, "中央", "ちゅうおう", "Chuo", "中央", "주오", 1, LabelDir.NW)
        val hoshi = st(880, 400, "星ヶ丘", "ほしがおか", "Hoshigaoka", "星丘", "호시가오카", 0, LabelDir.NE)
        val higashi = st(1160, 400, "東港", "ひがしみなと", "Higashi-minato", "东港", "히가시미나토", 1, LabelDir.S)
        val kitaguchi = st(480, 240, "北口", "きたぐち", "Kitaguchi", "北口", "기타구치", 0, LabelDir.N)
        val gakuen = st(720, 240, "学園前", "がくえんまえ", "Gakuen-mae", "学园前", "가쿠엔마에", 1, LabelDir.NE)
        val asahi = st(880, 600, "旭町", "あさひまち", "Asahimachi", "旭町", "아사히마치", 0, LabelDir.NE)
        val minamihama = st(720, 760, "南浜", "みなみはま", "Minamihama", "南滨", "미나미하마", 1, LabelDir.SE)
        val minato = st(480, 760, "港町", "みなとまち", "Minatomachi", "港町", "미나토마치", 0, LabelDir.W)
        val sakura = st(320, 600, "桜坂", "さくらざか", "Sakurazaka", "樱坂", "사쿠라자카", 1, LabelDir.W)
        val kitadai = st(720, 40, "北台", "きただい", "Kitadai", "北台", "기타다이", 0, LabelDir.E)
        val kaihin = st(480, 960, "海浜公園", "かいひんこうえん", "Kaihin-koen", "海滨公园", "가이힌코엔", 1, LabelDir.E)
        val shinko = st(1120, 840, "新港", "しんこう", "Shinko", "新港", "신코", 0, LabelDir.S)
        val airport = st(1400, 840, "空港", "くうこう", "Airport", "机场", "공항", 1, LabelDir.N)

        // ── 线路 ──
        val sakuraLine = Line(name = Names("桜線", "さくらせん", "Sakura Line", "樱线", "사쿠라선"),
            code = "S", color = 0xFFE85298L, nodes = listOf(
                n(nishihama, 3), n(aobadai, 2), n(chuo, 3),
                n(hoshi, 2), n(higashi, 2)))
        // The loop line lists eight stations and does not repeat kitaguchi at the end. Within this
        // list, loop = true is what distinguishes it.
        val loopLine = Line(name = Names("環状線", "かんじょうせん", "Loop Line", "环状线", "순환선"),
            code = "L", color = 0xFF009944L, loop = true, nodes = listOf(
                n(kitaguchi), n(gakuen), n(hoshi), n(asahi),
                n(minamihama), n(minato), n(sakura), n(aobadai)))
        // Gakuen carries bend = 2 on this line. Chuo is shared with the Sakura and Airport lines,
        // and minato is shared with the loop.
        val harbor = Line(name = Names("港線", "みなとせん", "Harbor Line", "港线", "미나토선"),
            code = "H", color = 0xFF0079C2L, nodes = listOf(
                n(kitadai, 3), n(gakuen, 2, bend = 2), n(chuo, 3),
                n(minato, 2), n(kaihin, 2)))
        // Asahi is built with LineNode directly because the n() helper has no skip parameter.
        // This is the only line given a rapid name set.
        val air = Line(name = Names("空港線", "くうこうせん", "Airport Line", "机场线", "공항선"),
            typeName = Names("快速", "かいそく", "Rapid", "快速", "쾌속"),
            code = "A", color = 0xFFF39700L, nodes = listOf(
                n(chuo, 4, bend = 2),
                LineNode(asahi.id, skip = true, minutes = 3),
                n(shinko, 4), n(airport, 2)))

        // The sea polygon spans x 0 to 1600 and runs down to y 1160, below the lowest station at y
        // 960. The point list is left open, with the first point not repeated at the end.
        val sea = MapArea(name = "海", fill = 0xFFD6ECF7L, points = listOf(
            Pt(0f, 900f), Pt(360f, 880f), Pt(640f, 1060f), Pt(1000f, 980f),
            Pt(1600f, 1000f), Pt(1600f, 1160f), Pt(0f, 1160f)))
        val park = MapArea(name = "公园", fill = 0xFFE3F1D8L, points = listOf(
            Pt(1000f, 100f), Pt(1240f, 80f), Pt(1300f, 260f), Pt(1060f, 300f)))

        // The station list must include every station referenced by the lines, strip and sign
        // boards. The simulation starts at index 1 of the Sakura line, which is aobadai
        // (nishihama is index 0). The strip likewise points at aobadai, but on the loop line.
        val p = Project(
            name = name,
            city = Names("LK 市", "エルケーし", "LK City", "LK 市", "LK 시"),
            stations = listOf(nishihama, aobadai, chuo, hoshi, higashi, kitaguchi, gakuen, asahi, minamihama, minato, sakura, kitadai, kaihin, shinko, airport),
            lines = listOf(loopLine, sakuraLine, harbor, air),
            labels = listOf(
                MapLabel(x = 1120f, y = 200f, text = "LK 中央公園", weight = 400, size = 18f, color = 0xFF4E7A3AL),
                MapLabel(x = 1300f, y = 1080f, text = "LK 湾 LK Bay", weight = 400, size = 20f, color = 0xFF4A86A8L)),
            areas = listOf(sea, park),
            style = MapStyle(legendX = 40f, legendY = 980f, title = "LK 市 地下鉄路線図"),
            strip = StripConfig(line = loopLine.id, current = aobadai.id),
            led = LedConfig(messages = ledMessages()),
            announce = announce(),
            sim = SimSettings(line = sakuraLine.id, index = 1))

        // 站牌设计
        val jr = Signs.make("jr_board", p, chuo.id, sakuraLine.id)
        // Sign boards are made only after p exists because Signs.make takes the project. Both
        // boards are at chuo, one for the Sakura line and one for the Harbor line.
        val metro = Signs.make("metro_board", p, chuo.id, harbor.id)
        // copy keeps every field of p and replaces only signs with the two generated boards.
        return p.copy(signs = listOf(jr, metro))
    }

    /** LCD 预设：只覆盖预设携带的字段，其余保留当前值 */
    data class LcdPreset(val key: String, val label: String, val apply: (LcdConfig) -> LcdConfig)
    /**
     * Each apply lambda copies the given LcdConfig and sets preset to the preset's own key.
     * Only "lk" sets accent. For example, applying "lk" and then "metro" leaves accent at
     * 0xFFFFCC66L, because metro's copy does not touch it.
     */
    val lcdPresets: List<LcdPreset> = listOf(
        LcdPreset("jre", "标准 · 白底") { it.copy(preset = "jre", headerBg = 0xFF2C2C2EL, headerText = 0xFFFFFFFFL,
            bodyBg = 0xFFFFFFFFL, bodyText = 0xFF111111L, subText = 0xFF6B6B6BL,
            passed = 0xFFBDBDBDL, headerRatio = 0.25f,
            nameAnim = 1, sceneAnim = 0, nameAlign = 1, headerLayout = 0) },
        LcdPreset("metro", "线路色 · 顶栏") { it.copy(preset = "metro", headerBg = 0L, headerText = 0xFFFFFFFFL,
            bodyBg = 0xFFF7F7F7L, bodyText = 0xFF1B1B1BL, subText = 0xFF707070L,
            passed = 0xFFC4C4C4L, headerRatio = 0.22f,
            nameAnim = 0, sceneAnim = 1, nameAlign = 0, headerLayout = 1) },
        LcdPreset("toei", "深蓝 · 白字") { it.copy(preset = "toei", headerBg = 0xFF0E2A47L, headerText = 0xFFFFFFFFL,
            bodyBg = 0xFF102234L, bodyText = 0xFFFFFFFFL, subText = 0xFFA8C0D6L,
            passed = 0xFF4A6075L, headerRatio = 0.24f,
            nameAnim = 2, sceneAnim = 2, nameAlign = 1, headerLayout = 0) },
        LcdPreset("osaka", "亮色块 · 白底") { it.copy(preset = "osaka", headerBg = 0xFF1A1A1AL, headerText = 0xFFFFFFFFL,
            bodyBg = 0xFFFFFFFFL, bodyText = 0xFF1A1A1AL, subText = 0xFF5C5C5CL,
            passed = 0xFFCCCCCCL, headerRatio = 0.28f,
            nameAnim = 5, sceneAnim = 0, nameAlign = 1, headerLayout = 2) },
        LcdPreset("tokyu", "黑底 · 双色") { it.copy(preset = "tokyu", headerBg = 0xFF000000L, headerText = 0xFFFFFFFFL,
            bodyBg = 0xFF141414L, bodyText = 0xFFFFFFFFL, subText = 0xFFB0B0B0L,
            passed = 0xFF4D4D4DL, headerRatio = 0.23f,
            nameAnim = 3, sceneAnim = 0, nameAlign = 0, headerLayout = 1) },
        LcdPreset("lk", "LK 长影 · 金盏") { it.copy(preset = "lk", headerBg = 0xFF3A1C40L, headerText = 0xFFFFF4E2L, bodyBg = 0xFFFFF4E2L, bodyText = 0xFF3A1C40L,
            subText = 0xFF6E5571L, passed = 0xFFD8C8B0L, accent = 0xFFFFCC66L, headerRatio = 0.24f,
            nameAnim = 1, sceneAnim = 0, nameAlign = 1, headerLayout = 0) },
    )

    /** 地图预设：只覆盖预设携带的外观字段，其余保留当前值 */
    data class MapPreset(val key: String, val label: String, val apply: (MapStyle) -> MapStyle)
    /**
     * Fields that a preset omits survive from the current style. For example, "classic" sets
     * interchangeIcon to "b:interchange", and a later "metro" or "jr" does not set it, so it
     * stays "b:interchange". Likewise, "classic" leaves subColor and casingColor as they were.
     */
    val mapPresets: List<MapPreset> = listOf(
        MapPreset("metro", "圆形编号 · 并列徽章") {
            it.copy(background = 0xFFFFFFFFL, stationIcon = "b:metro", interchangeMode = 1,
                labelColor = 0xFF231F20L, subColor = 0xFF5E5A5CL, casingColor = 0xFFFFFFFFL,
                labelHalo = true) },
        MapPreset("jr", "方形编号 · 并列徽章") {
            // The same colors as metro except for the text colors and the theme string.
            it.copy(background = 0xFFFFFFFFL, stationIcon = "b:jr", interchangeMode = 1,
                labelColor = 0xFF1A1A1AL, subColor = 0xFF555555L, casingColor = 0xFFFFFFFFL,
                labelHalo = true) },
        MapPreset("classic", "经典 · 白圆换乘") {
            // labelHalo = false makes this the only preset that turns halos off, and it is also one of
            // the presets that leave subColor and casingColor unchanged.
            it.copy(background = 0xFFFFFFFFL, stationIcon = "b:tick", interchangeIcon = "b:interchange", interchangeMode = 0,
                labelColor = 0xFF1A1A1AL, labelHalo = false) },
        MapPreset("dot", "简约 · 圆点") {
            // casingColor and haloColor both equal the background, 0xFFF6F4EFL.
            it.copy(background = 0xFFF6F4EFL, stationIcon = "b:ring", interchangeIcon = "b:interchange", interchangeMode = 0,
                casingColor = 0xFFF6F4EFL, labelHalo = true, haloColor = 0xFFF6F4EFL) },
        MapPreset("night", "夜间 · 深色") {
            // The background, casing and halo share one dark value, while the text, transfer
            // and title colors all use 0xFFFFF4E2L.
            it.copy(background = 0xFF141A36L, stationIcon = "b:ring", interchangeIcon = "b:interchange", interchangeMode = 0,
                labelColor = 0xFFFFF4E2L, subColor = 0xFFB9B4CFL, casingColor = 0xFF141A36L,
                labelHalo = true, haloColor = 0xFF141A36L, transferColor = 0xFFFFF4E2L, titleColor = 0xFFFFF4E2L) },
        MapPreset("lk", "LK 长影 · 奶油") {
            // This reuses the colors of the "lk" LCD preset. The cream 0xFFFFF4E2L is the
            // background, and 0xFF3A1C40L and 0xFF6E5571L serve as the text colors.
            it.copy(background = 0xFFFFF4E2L, stationIcon = "b:metro", interchangeMode = 1,
                labelColor = 0xFF3A1C40L, subColor = 0xFF6E5571L, casingColor = 0xFFFFF4E2L,
                labelHalo = true, haloColor = 0xFFFFF4E2L, transferColor = 0xFF3A1C40L, titleColor = 0xFF3A1C40L) },
    )
}
