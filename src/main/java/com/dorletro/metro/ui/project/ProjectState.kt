/*
 * Holds the current Project as Compose state and routes every change through edit, live or
 * undo/redo, each of which schedules a debounced save. Undo and redo are stacks of whole Project
 * snapshots. Rapid edits with the same key merge into one entry, and live plus begin/end turns a
 * continuous gesture into one undo step. Simulation settings live inside the project, and
 * phaseStart times the current phase so tick can advance it.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.model.now

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 프로젝트 상태 + 편집 명령(undo/redo) + 자동저장 + 시뮬 스텝/방송.
 */
class ProjectState(initial: Project, private val scope: CoroutineScope, private val announcer: Announcer) {
    var p by mutableStateOf(initial)
        private set

    private val undo = ArrayList<Project>()
    private val redo = ArrayList<Project>()
    var canUndo by mutableStateOf(false); private set
    var canRedo by mutableStateOf(false); private set
    private var lastKey = ""
    private var lastAt = 0L
    private var base: Project? = null
    private var saveJob: Job? = null

    /** 같은 key로 700ms 안에 이어진 편집은 undo 한 칸으로 합친다. 빈 key는 매번 새 칸. */
    fun edit(key: String = "", f: (Project) -> Project) {
        // The equality check means a no-op change adds neither an undo entry nor a save.
        val n = f(p); if (n == p) return
        val now = System.currentTimeMillis()
        // lastAt is refreshed on every edit, so the 700ms window slides. Same-key edits at 0, 500
        // and 1100ms form one entry, but a gap of 800ms starts a new one.
        if (key.isEmpty() || key != lastKey || now - lastAt > 700) pushUndo(p)
        lastKey = key; lastAt = now; p = n; scheduleSave()
    }
    /**
     * Changes p without recording undo; wrap it in begin and end so the whole gesture is undone as
     * one step.
     */
    fun live(f: (Project) -> Project) { p = f(p); scheduleSave() }
    fun begin() { base = p }
    /**
     * Clearing lastKey stops a following keyed edit from merging into this gesture's entry.
     */
    fun end() { val b = base ?: return; base = null; if (b != p) { pushUndo(b); lastKey = "" } }
    fun undo() { if (undo.isEmpty()) return; redo += p; p = undo.removeAt(undo.size - 1); canUndo = undo.isNotEmpty(); canRedo = true; lastKey = ""; scheduleSave() }
    fun redo() { if (redo.isEmpty()) return; undo += p; p = redo.removeAt(redo.size - 1); canUndo = true; canRedo = redo.isNotEmpty(); lastKey = ""; scheduleSave() }
    /**
     * The oldest snapshot is dropped past 120 entries, and any new undo entry discards the redo
     * history.
     */
    private fun pushUndo(old: Project) { undo += old; if (undo.size > 120) undo.removeAt(0); redo.clear(); canUndo = true; canRedo = false }

    var saveFailed by mutableStateOf(false)
    /** 600ms 디바운스 후 IO 스레드에서 저장. */
    private fun scheduleSave() {
        saveJob?.cancel()
        // Each call cancels the pending job, so only the last change within 600ms is saved.
        saveJob = scope.launch {
            delay(600)
            // p is read after the delay, so the snapshot includes every change made during the
            // wait.
            val snap = p.copy(updatedAt = now())
            saveFailed = !withContext(Dispatchers.IO) { trySave(snap) }
        }
    }

    /** 디바운스를 건너뛰고 동기 저장, 예약된 잡을 취소. */
    fun saveNow() {
        saveJob?.cancel()
        saveFailed = !trySave(p.copy(updatedAt = now()))
    }

    /**
     * Any exception from Repo.save becomes false, which sets saveFailed.
     */
    private fun trySave(snap: Project): Boolean = try { Repo.save(snap); true } catch (e: Exception) { false }

    var phaseStart by mutableLongStateOf(System.nanoTime())
    var playing by mutableStateOf(true)
    var fullscreen by mutableStateOf(0)
    var autoAnnounce by mutableStateOf(false)

    /**
     * Falls back to the first line when the stored line id is unknown, returning a copy with that
     * id. With no lines, the stored settings come back unchanged.
     */
    fun sim(): SimSettings { val s = p.sim; val l = p.line(s.line) ?: p.lines.firstOrNull(); return if (l != null && s.line != l.id) s.copy(line = l.id) else s }
    fun setSim(s: SimSettings, announce: Boolean = autoAnnounce) {
        // Resetting phaseStart restarts the timer that tick compares against phaseDur.
        val old = p.sim; live { it.copy(sim = s) }; phaseStart = System.nanoTime()
        // Announces only on a real phase, index or line change; step passes false, so stepping
        // with ◀ / ▶ stays silent, while tick's automatic advance uses the default.
        if (announce && p.announce.auto && (old.phase != s.phase || old.index != s.index || old.line != s.line)) announceNow()
    }
    fun step(dir: Int) = setSim(Sim.step(p, sim(), dir), false)
    fun simT(): Float = (System.nanoTime() - phaseStart) / 1_000_000_000f
    /** 현재 phase의 길이(초). */
    fun phaseDur(): Float = when (p.sim.phase) { Sim.SOON -> p.sim.soonSec; Sim.STOP -> p.sim.stopSec; else -> p.sim.departSec }

    /** 현재 phase(접근/정차/출발)에 해당하는 안내 멘트를 한 번 방송. */
    fun announceNow() {
        val s = sim()
        val tpl = when (s.phase) { Sim.SOON -> p.announce.soon; Sim.STOP -> p.announce.stop; else -> p.announce.depart }
        announcer.play(tpl, Sim.tokens(p, s), p.announce)
    }

    /** 시간이 되면 다음 phase로 자동 진행(auto+playing). phase 길이는 최소 2초. 자동 진행은 setSim 기본값대로 방송한다. */
    fun tick() { if (p.sim.auto && playing && simT() >= phaseDur().coerceAtLeast(2f)) setSim(Sim.step(p, sim(), 1)) }

    /** 按 id 改一张贴纸：commit = false 时不记撤销（拖动中），否则按 coalesceKey 合并撤销。 */
    fun editSign(id: String, f: (SignDesign) -> SignDesign, commit: Boolean = true, coalesceKey: String? = null) {
        val g = { q: Project -> q.copy(signs = q.signs.map { if (it.id == id) f(it) else it }) }
        if (commit) edit(coalesceKey ?: "", g) else live(g)
    }
    fun deleteSign(id: String) = edit { q -> q.copy(signs = q.signs.filter { it.id != id }) }
}

/** 贴纸编辑器各面板的写回（同一 key 的连续编辑合并成一步撤销）。 */
fun updateSignDesign(ps: ProjectState, d: SignDesign, key: String = "", f: (SignDesign) -> SignDesign) = ps.editSign(d.id, f, coalesceKey = key)

