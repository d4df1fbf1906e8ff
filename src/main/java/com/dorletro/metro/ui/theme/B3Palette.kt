/*
 * Five base colours are shared between two full role sets, so a role reusing one stays identical
 * wherever it appears; Marigold is the action colour in both, while brand and dock selection move
 * from Marigold by day to Night after dark.
 */
package com.dorletro.metro.ui.theme

import androidx.compose.ui.graphics.Color

// Raw palette, plus the day and night B3Colors role sets built from it.
object B3Palette {
    val marigold = Color(0xFFFFCC66) // action accent in both modes
    val plum = Color(0xFF3A1C40)     // day ink, day cast, brand letter
    val cream = Color(0xFFFFF4E2)    // day surface, night ink, lit lines
    val night = Color(0xFF2E3F7A)     // night brand mark
    val nightCast = Color(0xFF0B1030) // night cast fill

    /**
     * Plum ink on a Cream surface; glass alpha 0x47 is 71 of 255, roughly 28% opacity over
     * whatever lies beneath.
     */
    val day = B3Colors(
        night = false,
        surface = cream,
        raised = Color(0xFFFFFFFF),
        line = Color(0xFFEADCC4),
        lineStrong = Color(0xFF9C8770),
        ink = plum,
        inkMuted = Color(0xFF6E5571),
        action = marigold,
        onAction = plum,
        dockSelected = marigold,
        onDockSelected = plum,
        accentSoft = Color(0xFFFFE2A6),
        cast = plum,
        brand = marigold,
        onBrand = plum,
        lit = cream,
        glass = Color(0x47F8E6C7),
        alert = Color(0xFFB23A1E),
    )

    /**
     * The night flag is true; action and onAction keep Marigold and Plum, so action buttons look
     * unchanged across modes.
     */
    val nightColors = B3Colors(
        night = true,
        surface = Color(0xFF141A36),
        raised = Color(0xFF1E2750),
        line = Color(0xFF2C3766),
        lineStrong = Color(0xFF6E79A8),
        ink = cream,
        inkMuted = Color(0xFFB9B4CF),
        action = marigold,
        onAction = plum,
        dockSelected = night,
        onDockSelected = cream,
        accentSoft = Color(0xFF3A4A86),
        cast = nightCast,
        brand = night,
        onBrand = cream,
        lit = cream,
        glass = Color(0x47253060),
        alert = Color(0xFFFF9A7A),
    )
}
