package com.dorletro.metro.font

/**
 * Metadanes d'una font instal·lable.
 *
 * @param files      parells per fitxer; el primer element és el pes.
 */
data class FontDef(
    val key: String,
    val label: String,
    val css: String,
    val cat: FontCat,
    val files: List<Pair<Int, Int>> = emptyList(),
    val license: String = "SIL Open Font License 1.1",
    val licenseFile: String = "",
    val author: String = "",
    val note: String = "",
    val userFile: String = "",
) {
    /** Pesos dels fitxers, o només 400 si no n'hi ha cap. */
    val weights: List<Int> get() = files.ifEmpty { listOf(400 to 0) }.map { it.first }
}
