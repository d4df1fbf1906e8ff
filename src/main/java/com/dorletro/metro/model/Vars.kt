/*
 * Holds the fixed catalog of template variables, grouped for display, along with the names shown
 * for each suffix, the colour tags usable inside LED text, and sample LED and speech templates
 * keyed by language or speech region. Placeholders are written as {key}, and a suffix can be
 * appended to a key, as in {next_en}. The [[ ]] segments in the samples always enclose a variable
 * that the descriptions say can be empty, such as transfer or terminal_msg.
 */
package com.dorletro.metro.model

/** 模板变量定义 */
object Vars {
    /**
     * A variable entry. Appending each string in suffixes to key gives a further variable name,
     * for example next plus _en gives next_en. An empty list means only the bare key is offered,
     * as with next_no or time.
     */
    class V(val key: String, val desc: String, val suffixes: List<String> = emptyList())
    class G(val title: String, val items: List<V>)

    /**
     * The full set of station and line name variants. It is the only list with _ruby, the reading
     * form.
     */
    val NAME = listOf("_ja", "_ruby", "_en", "_zh", "_tw", "_ko")

    /** 语音模板读这些后缀 */
    private val SPOKEN = listOf("_ja", "_en", "_zh", "_tw", "_ko")

    /**
     * Used only for the terminal messages, so those have no _ruby or _ko variant.
     */
    private val MSG = listOf("_ja", "_en", "_zh", "_tw")

    /**
     * The order of the groups and of the entries inside them is simply the order of these lists.
     * Nothing here sorts them.
     */
    val groups = listOf(
        G("车站", listOf(
            V("next", "下一站。停站阶段是正在停靠的这一站", NAME),
            V("next_no", "下一站的站号"),
            V("next_no_speak", "站号逐字分开，读起来更清楚"),
            V("cur", "当前所在或刚离开的站", NAME),
            V("cur_no", "当前站的站号"),
            V("dest", "终点站；环线是环上对面的那一站", NAME),
            V("dest_no", "终点站的站号"),
        )),
        G("线路与列车", listOf(
            V("line", "线路名", NAME),
            V("type", "种别，例如各站停车", NAME),
            V("code", "线路字母"),
            V("car", "车厢号（LCD 设置里的）"),
            V("city", "城市名", NAME),
        )),
        G("车门与换乘", listOf(
            V("door", "开门侧：左、右、两侧", NAME),
            V("transfer", "可以换乘的线路，几条之间用「、」或 and 连起来；没有时为空", SPOKEN),
        )),
        G("时间与终点", listOf(
            V("time", "现在的时间（时:分）"),
            V("min", "到下一停靠站的分钟数"),
            V("terminal", "到终点站时是「终点」，其他时候为空", MSG),
            V("terminal_msg", "终点站的广播句，其他站为空", MSG),
        )),
    )

    /** 后缀显示名 */
    val suffixLabel = mapOf(
        "" to "跟随语言",
        "_ja" to "日文",
        "_ruby" to "读音",
        "_en" to "英文",
        "_zh" to "简体中文",
        "_tw" to "繁体中文",
        "_ko" to "韩文",
    )

    /** LED 内联标签表：标签名 → 颜色 */
    val ledTags: List<Pair<String, Long>> = listOf(
        "r" to 0xFFFF2B1C,
        "g" to 0xFF36E35B,
        "o" to 0xFFFF9A1F,
        "y" to 0xFFFFD21F,
        "w" to 0xFFFFFFFF,
        "b" to 0xFF3AA0FF,
    )

    /** LED 模板示例，按语言分 */
    val ledSamples: Map<String, List<String>> = mapOf(
        "ja" to listOf("次は {next}", "<r>{type}</> {dest}行", "まもなく {next}[[ 乗換 <o>{transfer}</>]]", "<g>{next}</> {next_en} ({next_no})"),
        "zh" to listOf("下一站 {next}", "<r>{type}</> 开往 {dest}", "即将到达 {next}[[ 换乘 <o>{transfer}</>]]", "<g>{next}</> {next_en} ({next_no})"),
        "tw" to listOf("下一站 {next}", "<r>{type}</> 往 {dest}", "即將抵達 {next}[[ 轉乘 <o>{transfer}</>]]", "<g>{next}</> {next_en} ({next_no})"),
    )

    /** 语音提示词的示例，按语音区域分 */
    val speechSamples: Map<String, List<String>> = mapOf(
        "ja-JP" to listOf(
            "次は、{next}、{next}です。[[{transfer}はお乗り換えです。]]",
            "まもなく、{next}、{next}です。お出口は{door}側です。",
            "[[{terminal_msg}]]",
        ),
        "zh-CN" to listOf(
            "下一站，{next}。[[可换乘{transfer}。]]",
            "{next}站就要到了，请从{door}侧车门下车。",
            "[[{terminal_msg}]]",
        ),
        "zh-TW" to listOf(
            "下一站，{next}。[[可轉乘{transfer}。]]",
            "{next}站快到了，請從{door}側車門下車。",
            "[[{terminal_msg}]]",
        ),
        "en-US" to listOf(
            "The next station is {next}, {next_no}. [[Please change here for the {transfer}.]]",
            "We will soon arrive at {next}. The doors on the {door} side will open.",
            "[[{terminal_msg}]]",
        ),
    )
}
