package com.dorletro.metro.model

/**
 * Load-time hardening of a project. Every numeric field is clamped to a
 * fixed range; non-finite values (NaN, Infinity) fall back to a default,
 * while finite values outside the range are clamped to its edge.
 */
object Sanitize {

    // Allowed design-coordinate range.
    private const val COORD = 1_000_000f

    // Non-finite values take the default; finite ones are clamped.
    private fun clampOrDefault(v: Float, lo: Float, hi: Float, def: Float): Float =
        if (!v.isFinite()) def else v.coerceIn(lo, hi)
    /**
     * Non-finite coordinates become 0 and finite ones are pinned to ±COORD, so NaN gives 0, 2e6
     * gives 1e6 and -3e6 gives -1e6.
     */
    private fun clampCoord(v: Float): Float = clampOrDefault(v, -COORD, COORD, 0f)
    /**
     * A point already finite and in range is returned as the same instance; otherwise each axis is
     * fixed on its own, so Pt(NaN, 5) becomes Pt(0, 5).
     */
    private fun clampPoint(p: Pt): Pt =
        if (p.x.isFinite() && p.y.isFinite() &&
            p.x in -COORD..COORD && p.y in -COORD..COORD
        ) p else Pt(clampCoord(p.x), clampCoord(p.y))

    // Ids that don't match this shape are replaced by a fresh one
    // rather than clamped.
    private val SAFE_ID = Regex("^[A-Za-z0-9_-]{1,64}$")
    /**
     * The regex is anchored at both ends, so a 65-character id or one holding a space or dot fails
     * and is swapped for newId() rather than trimmed.
     */
    fun projectId(id: String): String = if (SAFE_ID.matches(id)) id else newId()

    /**
     * Integer fields like doorSide can't be non-finite, so plain coerceIn is enough; for floats,
     * an iconScale of NaN becomes 1 while 0 becomes 0.05.
     */
    fun station(s: Station): Station = s.copy(
        x = clampCoord(s.x),
        y = clampCoord(s.y),
        labelDx = clampOrDefault(s.labelDx, -1e4f, 1e4f, 0f),
        labelDy = clampOrDefault(s.labelDy, -1e4f, 1e4f, 0f),
        iconScale = clampOrDefault(s.iconScale, 0.05f, 20f, 1f),
        doorSide = s.doorSide.coerceIn(0, 2)
    )

    /**
     * Called for every node of a line, so a minutes value of -5 becomes 0 and 12000 becomes 9999.
     */
    fun node(n: LineNode): LineNode = n.copy(
        x = clampCoord(n.x),
        y = clampCoord(n.y),
        minutes = n.minutes.coerceIn(0, 9999),
        bend = n.bend.coerceIn(0, 5)
    )

    /**
     * Nodes are mapped in order through node(), keeping list length and order; a width of 0.1
     * becomes 0.5 while an infinite width resets to 12.
     */
    fun line(l: Line): Line = l.copy(
        width = clampOrDefault(l.width, .5f, 400f, 12f),
        corner = clampOrDefault(l.corner, 0f, 2e3f, 28f),
        offset = clampOrDefault(l.offset, -1e3f, 1e3f, 0f),
        // Route numbering stays within a small printable range.
        numberStart = l.numberStart.coerceIn(-99_999, 999_999),
        numberStep = l.numberStep.coerceIn(-1000, 1000),
        numberDigits = l.numberDigits.coerceIn(1, 6),
        nodes = l.nodes.map { node(it) }
    )

    /**
     * Only position, size, weight, rotation and align are bounded; any other label fields pass
     * through copy unchanged.
     */
    fun label(l: MapLabel): MapLabel = l.copy(
        x = clampCoord(l.x),
        y = clampCoord(l.y),
        size = clampOrDefault(l.size, 1f, 2e3f, 28f),
        weight = l.weight.coerceIn(100, 900),
        rotation = clampOrDefault(l.rotation, -36_000f, 36_000f, 0f),
        align = l.align.coerceIn(0, 2)
    )

    /**
     * Points go through clampPoint, so in-range points keep their identity and only bad ones are
     * rebuilt.
     */
    fun area(a: MapArea): MapArea = a.copy(
        strokeWidth = clampOrDefault(a.strokeWidth, 0f, 500f, 0f),
        width = clampOrDefault(a.width, 0f, 2e3f, 0f),
        points = a.points.map { clampPoint(it) }
    )

    /**
     * The legend position uses the shared coordinate bound, while grid, sizes and weights each get
     * their own fixed range and default.
     */
    fun style(s: MapStyle): MapStyle = s.copy(
        grid = clampOrDefault(s.grid, 1f, 2e3f, 40f),
        gridMajor = s.gridMajor.coerceIn(1, 1000),
        snapAngle = s.snapAngle.coerceIn(0, 90),
        iconSize = clampOrDefault(s.iconSize, 0.05f, 20f, 1f),
        labelWeight = s.labelWeight.coerceIn(100, 900),
        labelSize = clampOrDefault(s.labelSize, 1f, 1000f, 22f),
        subWeight = s.subWeight.coerceIn(100, 900),
        subSize = clampOrDefault(s.subSize, 1f, 1000f, 12f),
        labelGap = clampOrDefault(s.labelGap, -500f, 2e3f, 8f),
        casingWidth = clampOrDefault(s.casingWidth, 0f, 200f, 3f),
        legendX = clampCoord(s.legendX),
        legendY = clampCoord(s.legendY),
        titleSize = clampOrDefault(s.titleSize, 1f, 2e3f, 44f)
    )

    /**
     * Elements use a narrower ±1e5 bound than COORD, and w and h may stay negative within it; the
     * default of 40 applies only to non-finite sizes.
     */
    fun element(e: Element): Element = e.copy(
        x = clampOrDefault(e.x, -1e5f, 1e5f, 0f),
        y = clampOrDefault(e.y, -1e5f, 1e5f, 0f),
        w = clampOrDefault(e.w, -1e5f, 1e5f, 40f),
        h = clampOrDefault(e.h, -1e5f, 1e5f, 40f),
        radius = clampOrDefault(e.radius, 0f, 1e5f, 0f),
        strokeWidth = clampOrDefault(e.strokeWidth, 0f, 5e3f, 0f),
        points = e.points.map {
            // Element points are clamped inline with the ±1e5 bound instead of clampPoint, so
            // every point is rebuilt as a new Pt.
            Pt(clampOrDefault(it.x, -1e5f, 1e5f, 0f),
                clampOrDefault(it.y, -1e5f, 1e5f, 0f)) },
        // A non-finite opacity falls back to fully visible.
        opacity = clampOrDefault(e.opacity, 0f, 1f, 1f),
        weight = e.weight.coerceIn(100, 900),
        size = clampOrDefault(e.size, 0.5f, 1e4f, 20f),
        rotation = clampOrDefault(e.rotation, -36_000f, 36_000f, 0f),
        spacing = clampOrDefault(e.spacing, -50f, 50f, 0f),
        align = e.align.coerceIn(0, 2),
        vAlign = e.vAlign.coerceIn(0, 2)
    )

    /**
     * Each nested element is cleaned with element(), the same rules used for sign designs.
     */
    fun icon(i: CustomIcon): CustomIcon = i.copy(
        w = clampOrDefault(i.w, 1f, 5e3f, 48f),
        h = clampOrDefault(i.h, 1f, 5e3f, 48f),
        elements = i.elements.map { element(it) }
    )

    /**
     * Sign dimensions default to 1200 by 400 when non-finite, and their elements share element()
     * with icons.
     */
    fun sign(d: SignDesign): SignDesign = d.copy(
        w = clampOrDefault(d.w, 10f, 2e4f, 1_200f),
        h = clampOrDefault(d.h, 10f, 2e4f, 400f),
        radius = clampOrDefault(d.radius, 0f, 1e4f, 0f),
        grid = clampOrDefault(d.grid, 1f, 2e3f, 10f),
        elements = d.elements.map { element(it) }
    )

    fun strip(c: StripConfig): StripConfig {
        // Width is clamped first because the margin bound depends on it; since w is at least 200,
        // the upper margin bound is at least 80, so coerceIn never gets an upper bound below 0.
        val w = clampOrDefault(c.width, 200f, 8e3f, 1800f)
        // For a width of 1800, margin may reach 880; for the minimum width of 200, it may reach
        // only 80.
        return c.copy(
            width = w,
            height = clampOrDefault(c.height, 60f, 4e3f, 480f),
            lineWidth = clampOrDefault(c.lineWidth, 1f, 400f, 16f),
            nameDir = c.nameDir.coerceIn(0, 2),
            nameSize = clampOrDefault(c.nameSize, 2f, 1e3f, 30f),
            subSize = clampOrDefault(c.subSize, 1f, 500f, 13f),
            // Margin is bounded by the clamped width so both margins fit.
            margin = clampOrDefault(c.margin, 0f, w / 2f - 20f, 70f)
        )
    }

    /**
     * Only the ms field of each langs entry is bounded, to 100..120000; other fields of those
     * entries are copied as they are.
     */
    fun lcd(c: LcdConfig): LcdConfig = c.copy(
        aspect = c.aspect.coerceIn(0, 3),
        headerRatio = clampOrDefault(c.headerRatio, 0.05f, 0.8f, 0.24f),
        nameAnim = c.nameAnim.coerceIn(0, 6),
        sceneAnim = c.sceneAnim.coerceIn(0, 3),
        animSpeed = clampOrDefault(c.animSpeed, 0.05f, 20f, 1f),
        carNo = c.carNo.coerceIn(0, 9999),
        routeCount = c.routeCount.coerceIn(2, 40),
        nameAlign = c.nameAlign.coerceIn(0, 2),
        sceneSec = clampOrDefault(c.sceneSec, 0.5f, 600f, 7f),
        corner = clampOrDefault(c.corner, 0f, 0.5f, 0.02f),
        nameScale = clampOrDefault(c.nameScale, 0.1f, 5f, 1f),
        langs = c.langs.map { it.copy(ms = it.ms.coerceIn(100, 120_000)) }
    )

    /**
     * The dot matrix is bounded to 4..64 rows and 8..640 columns.
     */
    fun led(c: LedConfig): LedConfig = c.copy(
        rows = c.rows.coerceIn(4, 64), cols = c.cols.coerceIn(8, 640),
        gap = clampOrDefault(c.gap, 0f, 0.95f, 0.22f),
        glow = clampOrDefault(c.glow, 0f, 3f, 0.55f),
        offAlpha = clampOrDefault(c.offAlpha, 0f, 1f, 0.1f),
        weight = c.weight.coerceIn(100, 900),
        threshold = clampOrDefault(c.threshold, 0.01f, 0.99f, 0.5f),
        speed = clampOrDefault(c.speed, 0.1f, 2e3f, 36f),
        vOffset = c.vOffset.coerceIn(-64, 64),
        messages = c.messages.map {
            // Each message keeps its text and other fields, and only mode, secs and phase are
            // bounded; phase allows -1 as well as 0..2.
            it.copy(mode = it.mode.coerceIn(0, 4),
                secs = clampOrDefault(it.secs, 0f, 3600f, 0f),
                phase = it.phase.coerceIn(-1, 2))
        }
    )

    /**
     * Shared by the depart, soon and stop lists so all announcement segments follow the same rate,
     * pitch and pause limits.
     */
    private fun seg(s: AnnSeg) = s.copy(
        rate = clampOrDefault(s.rate, 0.1f, 4f, 1f),
        pitch = clampOrDefault(s.pitch, 0.1f, 4f, 1f),
        pauseMs = s.pauseMs.coerceIn(0, 60_000)
    )

    /**
     * The top-level rate and pitch use the same 0.1..4 bounds as each segment.
     */
    fun announce(a: AnnounceConfig): AnnounceConfig = a.copy(
        chime = a.chime.coerceIn(0, 4),
        chimeVolume = clampOrDefault(a.chimeVolume, 0f, 1f, 0.6f),
        rate = clampOrDefault(a.rate, 0.1f, 4f, 1f),
        pitch = clampOrDefault(a.pitch, 0.1f, 4f, 1f),
        depart = a.depart.map { seg(it) },
        soon = a.soon.map { seg(it) },
        stop = a.stop.map { seg(it) }
    )

    /**
     * All three phase durations share the 0.5..3600 range and differ only in their defaults.
     */
    fun sim(s: SimSettings): SimSettings = s.copy(
        phase = s.phase.coerceIn(0, 2),
        departSec = clampOrDefault(s.departSec, 0.5f, 3600f, 16f),
        soonSec = clampOrDefault(s.soonSec, 0.5f, 3600f, 10f),
        stopSec = clampOrDefault(s.stopSec, 0.5f, 3600f, 12f)
    )

    /**
     * Builds the cleaned project by running every collection and sub-config through its sanitizer,
     * keeping list order; fields not named here are carried over unchanged by copy.
     */
    fun project(p: Project): Project = p.copy(
        id = projectId(p.id),
        stations = p.stations.map { station(it) },
        lines = p.lines.map { line(it) },
        labels = p.labels.map { label(it) },
        areas = p.areas.map { area(it) },
        style = style(p.style),
        strip = strip(p.strip),
        lcd = lcd(p.lcd),
        led = led(p.led),
        signs = p.signs.map { sign(it) },
        announce = announce(p.announce),
        icons = p.icons.map { icon(it) },
        sim = sim(p.sim)
    )
}
