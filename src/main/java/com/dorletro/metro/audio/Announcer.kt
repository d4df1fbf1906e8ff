/*
 * Turns announcement segments into audio. Each segment's template is filled, and on Windows its
 * text is rendered to 24 kHz mono PCM by a PowerShell script that drives WinRT speech. The PCM is
 * then played through a Java Sound line or encoded as WAV. play() starts synthesis on the IO
 * dispatcher, plays the optional chime while it runs, then joins the segments with their pauses
 * and plays them. Only one job and one line are held at a time, because play, playChime and stop
 * all call stop() first. Voices are listed once at construction, and ready, engine and langStatus
 * report from that list.
 */
package com.dorletro.metro.audio

import android.content.Context
import com.dorletro.metro.desktop.DesktopFiles
import com.dorletro.metro.model.AnnSeg
import com.dorletro.metro.model.AnnounceConfig
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.Tpl
import java.io.File
import java.util.concurrent.TimeUnit
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.SourceDataLine
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

/** Announcement engine:
 *  - Windows: each segment is rendered to a WAV by `Windows.Media.SpeechSynthesis`
 *    through [PS], then played back through a single SourceDataLine so segments never
 *    overlap. Pitch/rate are handed to the engine.
 *  - Other OSes: no speech is rendered; only the chime and pauses play.
 *  The queue is interruptible: any new play()/stop() cancels the running job. */
class Announcer(private val ctx: Context) {
    /** Becomes true once the installed voices have been listed (Windows only). */
    val ready = MutableStateFlow(false)
    /**
     * True for the life of a play() job and reset in its finally block and in stop(); playChime
     * never sets it.
     */
    val speaking = MutableStateFlow(false)
    /** What backs announcements: "Windows" (WinRT voices), "" = none installed. */
    val engine = MutableStateFlow("")

    /**
     * SupervisorJob keeps the scope alive when one launched job fails, so later play calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The single running play or chime job, which stop() cancels.
     */
    @Volatile private var job: Job? = null
    // The playing SourceDataLine, so stop() can cut playback at once.
    @Volatile private var line: SourceDataLine? = null
    @Volatile private var voices: List<String> = emptyList() // installed language tags

    init {
        if (DesktopFiles.isWindows) {
            // List installed voices off the main thread so the indicators reflect them.
            scope.launch(Dispatchers.IO) {
                // Any failure while listing counts as no voices, so engine stays "" and langStatus
                // returns 1 for every tag.
                voices = try { listVoices() } catch (_: Exception) { emptyList() }
                engine.value = if (voices.isEmpty()) "" else "Windows"
                // Set last, so anyone watching ready sees engine already updated.
                ready.value = true
            }
        }
    }

    fun release() {
        stop()
    }

    /**
     * Windows voices tag Cantonese as zh-HK, so yue-HK is mapped before matching or sending to the
     * script.
     */
    private fun winLang(tag: String): String = if (tag == "yue-HK") "zh-HK" else tag

    /** 0 = a voice for the language (or its base language) is installed, 1 = missing,
     *  2 = unknown (not on Windows). */
    fun langStatus(tag: String): Int {
        if (!DesktopFiles.isWindows) return 2
        val t = winLang(tag).lowercase()
        // Matching ignores case. For example, "yue-HK" becomes "zh-hk" and matches an installed
        // "zh-HK".
        if (voices.any { it.lowercase() == t }) return 0
        // Fallback on the base language, the same rule the script uses: "zh-hk" against installed
        // "zh-CN" compares "zh" with "zh" and returns 0.
        if (voices.any { it.lowercase().substringBefore('-') == t.substringBefore('-') }) return 0
        return 1
    }

    /** Opens the Windows speech settings, where voices are installed. */
    fun openTtsSettings() {
        try {
            if (DesktopFiles.isWindows) ProcessBuilder("explorer.exe", "ms-settings:speech").start()
        } catch (_: Exception) {}
    }

    fun stop() {
        // Cancelling alone only stops playPcm at its next ensureActive check; closing the line
        // below also releases a blocked write.
        job?.cancel(); job = null
        line?.let { try { it.stop(); it.flush(); it.close() } catch (_: Exception) {} }
        // Cleared so a later stop() does not close the same line twice.
        line = null
        speaking.value = false
    }

    /** Enabled segments with their templates filled from the sim; blank results are dropped. */
    fun texts(segs: List<AnnSeg>, tk: Map<String, String>): List<Pair<AnnSeg, String>> =
        segs.filter { it.on }.map { it to Tpl.fill(it.text, Sim.forSpeech(tk, it.lang)).trim() }
            .filter { it.second.isNotBlank() }

    /** chime = false skips the leading chime. */
    fun play(
        segs: List<AnnSeg>, tk: Map<String, String>, cfg: AnnounceConfig, chime: Boolean = true,
    ) {
        stop()
        // Texts are computed before launching, so the job works on a snapshot of segs and tk.
        val list = texts(segs, tk)
        // Started only once it is stored in job, so its finally can tell whether it is still the
        // current one.
        job = scope.launch(start = CoroutineStart.LAZY) {
            speaking.value = true
            try {
                // Synthesis starts first and runs in parallel with the chime, which hides part of
                // the rendering delay.
                val voice = async(Dispatchers.IO) { synthesize(list, cfg) }
                if (chime && cfg.chime > 0) playPcm(Chime.pcm(cfg.chime, cfg.chimeVolume))
                // voiceAll lines up index by index with list, which the pause lookup below relies
                // on.
                val voiceAll = voice.await()
                // Assemble the timeline: each segment followed by its configured pause.
                val out = ArrayList<Short>()
                voiceAll.forEachIndexed { i, pcm ->
                    pcm?.let { for (s in it) out.add(s) }
                    // At 24000 Hz a 500 ms pause adds 24000 * 500 / 1000 = 12000 zero samples.
                    // Unlike renderWav, the pause is added even when the segment's pcm is null.
                    repeat(SR * list[i].first.pauseMs / 1000) { out.add(0) }
                }
                // Off Windows every pcm is null, so only the pauses play here.
                if (out.isNotEmpty()) playPcm(out.toShortArray())
                // A job replaced by a later play() leaves the flag to that call's stop().
            } finally { if (job === coroutineContext[Job]) speaking.value = false }
        }
        job?.start()
    }

    fun playChime(type: Int, vol: Float) {
        stop()
        // stop() runs even for type 0, so choosing no chime still silences current playback.
        if (type <= 0) return
        job = scope.launch { playPcm(Chime.pcm(type, vol)) }
    }

    private suspend fun playPcm(pcm: ShortArray) = withContext(Dispatchers.IO) {
        val fmt = AudioFormat(SR.toFloat(), 16, 1, true, false)
        // The buffer is SR bytes, 24000, about 0.5 s of 16-bit mono audio. If no line can be
        // opened, playback is silently skipped.
        val l = try { AudioSystem.getSourceDataLine(fmt).also { it.open(fmt, SR); it.start() } }
            catch (_: Exception) { return@withContext }
        // Published so stop() on another thread can close this line.
        line = l
        try {
            // little-endian 16-bit mono (Java PCM16 = signed little-endian)
            val bytes = ByteArray(pcm.size * 2)
            for (i in pcm.indices) {
                // Low byte first. For example, 0x1234 is written as 0x34 then 0x12.
                bytes[i * 2] = (pcm[i].toInt() and 0xff).toByte()
                bytes[i * 2 + 1] = ((pcm[i].toInt() shr 8) and 0xff).toByte()
            }
            // 4800 bytes is 2400 samples, which is 100 ms at 24000 Hz.
            var off = 0; val chunk = 4800 // ~100 ms
            while (off < bytes.size) {
                // Throws CancellationException once the job is cancelled, so cancellation takes
                // effect within about one chunk.
                ensureActive()
                val n = minOf(chunk, bytes.size - off)
                l.write(bytes, off, n); off += n
            }
            // Blocks until queued audio has played, so the next playPcm call, for example the
            // voice after the chime, never overlaps it.
            l.drain()
        } catch (_: Exception) {} finally {
            try { l.close() } catch (_: Exception) {}
            // The identity check keeps a newer line, opened by a later playback, from being
            // cleared.
            if (line === l) line = null
        }
    }

    /** Render the mix (chime + segments + pauses) to wav bytes, or null when empty. */
    suspend fun renderWav(
        segs: List<AnnSeg>, tk: Map<String, String>, cfg: AnnounceConfig,
    ): ByteArray? {
        val list = texts(segs, tk)
        val rendered = withContext(Dispatchers.IO) { synthesize(list, cfg) }
        val all = ArrayList<Short>()
        if (cfg.chime > 0) {
            Chime.pcm(cfg.chime, cfg.chimeVolume).forEach { all.add(it) }
            // 3000 samples at 24000 Hz is 0.125 s.
            repeat(3_000) { all.add(0) } // 0.125 s between the chime and the first segment
        }
        rendered.forEachIndexed { i, pcm ->
            // A segment that failed to render is skipped together with its pause.
            pcm?.let {
                for (s in it) all.add(s)
                repeat(SR * list[i].first.pauseMs / 1000) { all.add(0) }
            }
        }
        // Null is returned only with no chime and no rendered segment, for example off Windows
        // with cfg.chime 0.
        if (all.isEmpty()) return null
        return Wav.encode(all.toShortArray(), SR)
    }

    // ── Windows desktop: local TTS rendered to wav by WinRT speech ──────────────────

    private val dir: File get() = File(ctx.cacheDir, "tts").apply { mkdirs() }

    /** Writes the driver script to the cache, refreshing it whenever its content differs from [PS]. */
    private fun script(): File {
        val f = File(dir, "lk-tts.ps1")
        // The cached script is rewritten whenever its text differs from PS, so a changed script
        // never runs in its old form.
        if (!f.exists() || f.readText() != PS) f.writeText(PS, Charsets.UTF_8)
        return f
    }

    /** Run the script and capture its merged output (the `-List` mode prints one installed
     *  language tag per line). Capped so a hung speech service can't wedge the app. */
    private fun runPs(vararg args: String): Pair<Int, String> {
        val p = ProcessBuilder(
            listOf(
                "powershell.exe", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "Bypass",
                "-File", script().path, *args,
            ),
        ).redirectErrorStream(true).start()
        // Stderr is merged into this stream, so PowerShell errors and per-item messages arrive
        // mixed with listed tags. It is read on its own thread, so a script that never closes it
        // still meets the timeout below.
        var out = ""
        val reader = thread(isDaemon = true) { out = p.inputStream.bufferedReader(Charsets.UTF_8).readText() }
        // On timeout the process is killed and -1 is reported, which listVoices treats as failure.
        if (!p.waitFor(120, TimeUnit.SECONDS)) { p.destroyForcibly(); return -1 to out }
        reader.join()
        return p.exitValue() to out
    }

    /** The language tags of every installed WinRT speech voice (the `-List` mode output).
     *  [] when the script fails. */
    private fun listVoices(): List<String> {
        val (code, out) = runPs("-List")
        if (code != 0) return emptyList()
        // Only lines shaped like language tags survive, so "en-US" is kept and an error message
        // with spaces is dropped. distinct() removes repeats from several voices sharing one
        // language.
        return out.lines().map { it.trim() }.filter { it.matches(Regex("^[A-Za-z]{2,3}(-[A-Za-z0-9]+)*$")) }.distinct()
    }

    /** Backslashes + quotes stay JSON-valid; control whitespace is flattened to spaces. */
    private fun esc(s: String) = buildString {
        // Carriage returns are dropped, newlines become the JSON escape \n, and tabs and other
        // control characters become spaces.
        s.forEach { c ->
            when (c) {
                '\r' -> {}
                '\n' -> append("\\n"); '\t' -> append(' '); '"' -> append("\\\""); '\\' -> append("\\\\")
                else -> if (c.code < 0x20) append(' ') else append(c)
            }
        }
    }

    /** Render each segment to PCM through the script (rate/pitch applied by the engine);
     *  null where rendering failed, and all null off Windows. Each call writes its own
     *  job and wav files, which are deleted once read. */
    internal fun synthesize(list: List<Pair<AnnSeg, String>>, cfg: AnnounceConfig): List<ShortArray?> {
        // The result always has one entry per list item.
        if (list.isEmpty() || !DesktopFiles.isWindows) return list.map { null }
        // The nanoTime id gives each call its own job and wav file names, so concurrent calls such
        // as play and renderWav do not collide.
        val id = System.nanoTime()
        val files = list.indices.map { File(dir, "seg${id}_$it.wav") }
        val json = list.mapIndexed { i, (seg, text) ->
            val rate = (seg.rate * cfg.rate).coerceIn(0.5f, 3f)
            // Both values are the segment factor times the global factor, clamped. For example, a
            // rate of 2 times 2 gives 4, which is clamped to 3.
            val pitch = (seg.pitch * cfg.pitch).coerceIn(0.0f, 2.0f)
            """{"lang":"${winLang(seg.lang)}","text":"${esc(text)}","rate":$rate,"pitch":$pitch,"out":"${esc(files[i].path)}"}"""
        }.joinToString(",", "[", "]")
        val job = File(dir, "job$id.json").apply { writeText(json, Charsets.UTF_8) }
        try {
            // The exit code is ignored; success is judged per item by whether its wav file exists.
            runPs("-Job", job.path)
            // The script skips items with no matching voice or a failed synthesis, so those files
            // are missing and come back as null.
            return files.map { f ->
                if (!f.exists()) null else Wav.readMono(f, SR)
            }
        } finally {
            // Runs even when reading fails, so no job or wav file is left in the cache.
            job.delete()
            files.forEach { it.delete() }
        }
    }

    /**
     * Holds the shared sample rate and the PowerShell script. In Job mode the script catches
     * errors per item, prints the message and moves on, so one bad item does not stop the rest.
     */
    private companion object {
        /** Sample rate of all PCM handled here. */
        private const val SR = 24000

        /** PowerShell host, both modes via WinRT speech (Windows.Media.SpeechSynthesis):
         *  - List: print every installed voice's language (one per line).
         *  - Job: <json> = [{lang,text,rate,pitch,out}] → write each item's synthesized
         *    stream to `out`; the voice is matched by language, then by base language. */
        val PS = """
            param([string]${'$'}Job, [switch]${'$'}List)
            ${'$'}ErrorActionPreference = 'Stop'
            Add-Type -AssemblyName System.Runtime.WindowsRuntime
            ${'$'}null = [Windows.Media.SpeechSynthesis.SpeechSynthesizer, Windows.Media.SpeechSynthesis, ContentType = WindowsRuntime]
            ${'$'}null = [Windows.Storage.Streams.DataReader, Windows.Storage.Streams, ContentType = WindowsRuntime]
            ${'$'}voices = [Windows.Media.SpeechSynthesis.SpeechSynthesizer]::AllVoices
            if (${'$'}List) { ${'$'}voices | ForEach-Object { ${'$'}_.Language }; exit 0 }
            ${'$'}asTask = ([System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object { ${'$'}_.Name -eq 'AsTask' -and ${'$'}_.GetParameters().Count -eq 1 -and ${'$'}_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1' })[0]
            function Await(${'$'}op, [Type]${'$'}t) { ${'$'}task = ${'$'}asTask.MakeGenericMethod(${'$'}t).Invoke(${'$'}null, @(${'$'}op)); ${'$'}null = ${'$'}task.Wait(-1); ${'$'}task.Result }
            ${'$'}items = Get-Content -Raw -Encoding UTF8 ${'$'}Job | ConvertFrom-Json
            ${'$'}s = New-Object Windows.Media.SpeechSynthesis.SpeechSynthesizer
            foreach (${'$'}it in ${'$'}items) {
              try {
                ${'$'}v = ${'$'}voices | Where-Object { ${'$'}_.Language -eq ${'$'}it.lang } | Select-Object -First 1
                if (-not ${'$'}v) { ${'$'}p = ${'$'}it.lang.Split('-')[0]; ${'$'}v = ${'$'}voices | Where-Object { ${'$'}_.Language.Split('-')[0] -eq ${'$'}p } | Select-Object -First 1 }
                if (-not ${'$'}v) { continue }
                ${'$'}s.Voice = ${'$'}v
                try { ${'$'}s.Options.SpeakingRate = [double]${'$'}it.rate; ${'$'}s.Options.AudioPitch = [double]${'$'}it.pitch } catch {}
                ${'$'}st = Await (${'$'}s.SynthesizeTextToStreamAsync(${'$'}it.text)) ([Windows.Media.SpeechSynthesis.SpeechSynthesisStream])
                ${'$'}size = [uint32]${'$'}st.Size
                ${'$'}r = New-Object Windows.Storage.Streams.DataReader(${'$'}st.GetInputStreamAt(0))
                ${'$'}null = Await (${'$'}r.LoadAsync(${'$'}size)) ([uint32])
                ${'$'}bytes = New-Object byte[] ${'$'}size
                ${'$'}r.ReadBytes(${'$'}bytes)
                [IO.File]::WriteAllBytes(${'$'}it.out, ${'$'}bytes)
              } catch { Write-Output ${'$'}_.Exception.Message }
            }
        """.trimIndent() + "\n"
    }
}
