/*
 * Maps numeric font ids to font file base names and weights: fontFile turns an id into a name by
 * its offset from barlow_bold's id, and fontWeight gives that name's weight. Font() and
 * ResourcesCompat.getFont use the name to load font/<name>.ttf from the classpath.
 */
package com.dorletro.metro

object R {
    /**
     * Order must match the ids in font: each name's index equals its id minus 2131230720, so
     * reordering or inserting here without renumbering returns wrong files.
     */
    private val fontNames = arrayOf(
        "barlow_bold",
        "barlow_condensed_bold",
        "barlow_condensed_semibold",
        "barlow_semibold",
        "biz_udpgothic_bold",
        "biz_udpgothic_regular",
        "dotgothic16",
        "doto_round",
        "doto_square",
        "dseg14_classic",
        "dseg14_classic_bold",
        "dseg7_classic",
        "dseg7_classic_bold",
        "jersey10",
        "lksans_black",
        "lksans_bold",
        "lksans_light",
        "lksans_regular",
        "micro5",
        "orbitron_bold",
        "press_start_2p",
        "share_tech_mono",
        "silkscreen",
        "sixtyfour",
        "unifont_cjk",
        "vt323",
    )

    /**
     * Keys must equal the fontNames entries exactly; a misspelt key silently falls back to 400.
     */
    private val fontWeights: Map<String, Int> = mapOf(
        "barlow_bold" to 700,
        "barlow_condensed_bold" to 700,
        "barlow_condensed_semibold" to 600,
        "barlow_semibold" to 600,
        "biz_udpgothic_bold" to 700,
        "biz_udpgothic_regular" to 400,
        "dotgothic16" to 400,
        "doto_round" to 800,
        "doto_square" to 800,
        "dseg14_classic" to 400,
        "dseg14_classic_bold" to 700,
        "dseg7_classic" to 400,
        "dseg7_classic_bold" to 700,
        "jersey10" to 400,
        "lksans_black" to 900,
        "lksans_bold" to 700,
        "lksans_light" to 300,
        "lksans_regular" to 400,
        "micro5" to 400,
        "orbitron_bold" to 700,
        "press_start_2p" to 400,
        "share_tech_mono" to 400,
        "silkscreen" to 400,
        "sixtyfour" to 400,
        "unifont_cjk" to 400,
        "vt323" to 400,
    )

    /**
     * Ids run consecutively from 2131230720 with no gaps, which fontFile relies on.
     */
    object font {
      const val barlow_bold: Int = 2131230720
      const val barlow_condensed_bold: Int = 2131230721
      const val barlow_condensed_semibold: Int = 2131230722
      const val barlow_semibold: Int = 2131230723
      const val biz_udpgothic_bold: Int = 2131230724
      const val biz_udpgothic_regular: Int = 2131230725
      const val dotgothic16: Int = 2131230726
      const val doto_round: Int = 2131230727
      const val doto_square: Int = 2131230728
      const val dseg14_classic: Int = 2131230729
      const val dseg14_classic_bold: Int = 2131230730
      const val dseg7_classic: Int = 2131230731
      const val dseg7_classic_bold: Int = 2131230732
      const val jersey10: Int = 2131230733
      const val lksans_black: Int = 2131230734
      const val lksans_bold: Int = 2131230735
      const val lksans_light: Int = 2131230736
      const val lksans_regular: Int = 2131230737
      const val micro5: Int = 2131230738
      const val orbitron_bold: Int = 2131230739
      const val press_start_2p: Int = 2131230740
      const val share_tech_mono: Int = 2131230741
      const val silkscreen: Int = 2131230742
      const val sixtyfour: Int = 2131230743
      const val unifont_cjk: Int = 2131230744
      const val vt323: Int = 2131230745
    }

    /**
     * Example: 2131230731 minus 2131230720 is 11, giving dseg7_classic; ids below the base give a
     * negative index and ids past 2131230745 an index over 25, both null, and a wrapping
     * subtraction for very negative ids still lands far outside 0..25.
     */
    fun fontFile(id: Int): String? = fontNames.getOrNull(id - font.barlow_bold)
    /**
     * Unknown names default to 400.
     */
    fun fontWeight(name: String): Int = fontWeights[name] ?: 400
}
