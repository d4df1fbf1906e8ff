/*
 * Covers the repository: saving, listing, loading, duplicating and deleting projects; preferences
 * that outlast a restart; project files that carry their custom icons; refusal of broken files;
 * and station CSV round trips. setUp starts a fresh temporary data folder before every test.
 * Calling Fx.start again on that same folder stands for a new run of the program.
 */
package com.dorletro.metro.data

import android.content.Context
import com.dorletro.metro.model.Migrate
import com.dorletro.metro.model.Project
import com.dorletro.metro.render.Library
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class RepoTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var ctx: Context

    @Before fun setUp() { ctx = Fx.start(tmp.root) }

    @Test fun saveListLoadDuplicateDelete() {
        val p = Migrate.project(Fx.project())
        Repo.save(p)
        assertTrue(File(tmp.root, "files/projects/${p.id}.json").isFile)
        // The listing holds the project's id, name and update time, its counts of 3 stations and 1
        // line, and the colours of its lines.
        assertEquals(listOf(ProjectMeta(p.id, "テスト", p.updatedAt, 3, 1, listOf(Fx.RED))), Repo.list())
        assertEquals(p, Repo.load(p.id))

        val d = Repo.duplicate(p.id)!!
        assertNotEquals(p.id, d.id)
        // The duplicate receives a fresh id and its name with " 副本" appended.
        assertEquals("テスト 副本", d.name)
        assertEquals(p.stations, Repo.load(d.id)!!.stations)
        assertEquals(setOf(p.id, d.id), Repo.list().map { it.id }.toSet())

        // Deleting the original leaves the duplicate in place.
        Repo.delete(p.id)
        assertNull(Repo.load(p.id))
        assertEquals(listOf(d.id), Repo.list().map { it.id })
    }

    @Test fun preferencesPersistInDataFolder() {
        Repo.theme = 2; Repo.reduceMotion = true; Repo.uiLang = "ja"; Repo.displayLang = "en"
        Repo.defaultGrid = 20f; Repo.haptics = false; Repo.splash = false; Repo.firstRun = false
        // Setting preferences writes the properties file under prefs in the data folder.
        assertTrue(File(tmp.root, "prefs/lkmetro.properties").isFile)

        Fx.start(tmp.root)   // a new run of the program on the same data folder
        assertEquals(2, Repo.theme); assertTrue(Repo.reduceMotion)
        assertEquals("ja", Repo.uiLang); assertEquals("en", Repo.displayLang)
        assertEquals(20f, Repo.defaultGrid, 0f)
        assertFalse(Repo.haptics); assertFalse(Repo.splash); assertFalse(Repo.firstRun)
    }

    @Test fun projectFileCarriesItsCustomIcons() {
        Repo.saveIcons(ctx, listOf(Fx.icon))
        val p = Fx.project()
        val bytes = Repo.exportProject(p)

        // another machine: empty icon library
        Fx.start(tmp.newFolder("other"))
        assertEquals(emptyList<Any>(), Library.icons)
        val q = Repo.importProject(bytes)
        // The imported project receives a new id, and the icons it uses travel inside the file.
        assertNotEquals(p.id, q.id)
        assertEquals(listOf(Fx.icon), q.icons)
        assertEquals(p.stations, q.stations)
        // Importing also saves the project, so loading it by the new id gives it back unchanged.
        assertEquals(q, Repo.load(q.id))
    }

    @Test fun brokenProjectFileIsRefusedAndNothingSaved() {
        // Truncated JSON, plain text and an empty file must each raise IllegalArgumentException.
        for (bad in listOf("{\"stations\": [", "not a project", "")) {
            try { Repo.importProject(bad.toByteArray()); fail(bad) } catch (_: IllegalArgumentException) {}
        }
        // None of the failed imports left a project behind.
        assertEquals(emptyList<ProjectMeta>(), Repo.list())
    }

    @Test fun stationsCsvImportsIntoAnotherProject() {
        val p = Fx.project()
        val csv = Repo.stationsCsv(p)
        // The CSV starts with a UTF-8 byte order mark, followed by a header line that begins with
        // id and name.
        assertTrue(String(csv).startsWith("\uFEFFid,name,"))

        val q = Repo.importCsv(Project(name = "B"), csv)
        // Only id, position, name and door side are compared between the two projects.
        assertEquals(p.stations.map { listOf(it.id, it.x, it.y, it.name, it.doorSide) },
            q.stations.map { listOf(it.id, it.x, it.y, it.name, it.doorSide) })
        // a second import updates the same stations instead of adding them again
        assertEquals(q.stations, Repo.importCsv(q, csv).stations)
    }
}
