package com.dorletro.metro.ui.project

import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.data.Fx
import com.dorletro.metro.model.Signs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import javax.imageio.ImageIO

class SignDesignTest {
    @get:Rule val tmp = TemporaryFolder()

    /** A sign made from a template, as NewSignSheet makes it, holds the station's name and exports to PNG and SVG. */
    @Test fun templateSignHoldsStationAndExports() = runBlocking {
        val ctx = Fx.start(tmp.root)
        val ps = ProjectState(Fx.project(), CoroutineScope(Dispatchers.Default), Announcer(ctx))
        val d = Signs.make(Signs.templates.first().key, ps.p, "sc", "L1")
        ps.edit { q -> q.copy(signs = q.signs + d) }
        assertTrue(String(signSvgBytes(ps, d)).contains("東港"))
        val img = ImageIO.read(signPngBytes(ps, d).inputStream())
        assertEquals((d.w * 2).toInt(), img.width)
    }

    /** A drag (editSign without commit inside begin/end) is one undo step, a panel edit another. */
    @Test fun editorUndoSteps() {
        val ctx = Fx.start(tmp.root)
        val ps = ProjectState(Fx.project(), CoroutineScope(Dispatchers.Default), Announcer(ctx))
        val d = Signs.make(Signs.templates.first().key, ps.p, "sa", "L1")
        ps.edit { q -> q.copy(signs = q.signs + d) }
        ps.begin(); ps.editSign(d.id, { it.copy(w = 500f) }, commit = false); ps.editSign(d.id, { it.copy(w = 600f) }, commit = false); ps.end()
        updateSignDesign(ps, d, "n") { it.copy(name = "X") }
        assertEquals(600f, ps.p.signs.single().w); assertEquals("X", ps.p.signs.single().name)
        ps.undo(); ps.undo()
        assertEquals(d, ps.p.signs.single())
    }
}
