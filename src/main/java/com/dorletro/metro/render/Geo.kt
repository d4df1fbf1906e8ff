/*
 * Computes model-space geometry for metro lines. It resolves node positions, inserts 45° corners
 * for octilinear routing, offsets parallel lines along their normals and turns the result into
 * rounded or Catmull–Rom path data. linePath chains routed, then offset, then rounded or smooth,
 * and autoLabel reuses routed to choose a label side for each station. Routed points and label
 * directions are memoized in two maps that are bound to the identity of the last Project seen by
 * sync, so passing a different Project instance clears both. The hit-test and snapping helpers
 * hold no state.
 */
package com.dorletro.metro.render

import com.dorletro.metro.model.LabelDir
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Routing
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Спрямление (октилинейность), смещение параллельных линий,
 * авто-подпись. Всё в координатах модели (без вида).
 */
object Geo {

    // Кэш геометрии, не зависящей от вида: зависит ТОЛЬКО от модели. Ключ — идентичность
    // Project; замена объекта p сбрасывает кэш. НЕ кэшируем ничего view-dependent.
    private var cacheP: Project? = null
    /**
     * Maps a line id to its routed points. Entries are written only for lines that are reference
     * members of cacheP.lines, and only while the Geo monitor is held.
     */
    private val routeCache = HashMap<String, List<P>>()
    private val labelCache = HashMap<String, LabelDir>()

    /** Точки цепочки: остановки берём из реестра. Не кэшируется (просто аллок). */
    fun nodePoints(p: Project, line: Line): List<P> = line.nodes.mapNotNull {
        if (it.station != null) p.station(it.station)?.let { s -> P(s.x, s.y) }
        else P(it.x, it.y)
    }

    @Synchronized private fun sync(p: Project) { if (p !== cacheP) { cacheP = p; routeCache.clear(); labelCache.clear() } }

    /** Точки с учётом режима спрямления; петля — замыкаем. */
    fun routed(p: Project, line: Line): List<P> {
        synchronized(this) {
            sync(p)
            // Кэш используем только если line принадлежит p.lines (по ссылке): посторонний
            // экземпляр с тем же id не должен ни читать, ни портить кэш.
            if (p.lines.any { it === line }) routeCache[line.id]?.let { return it }
        }
        // The computation runs outside the lock, so two threads can route the same line at once;
        // each stores the same result.
        val r = routedRaw(p, line)
        // Re-checks cacheP because another caller may have switched projects during the
        // computation, and this result must not land in the new project's cache.
        synchronized(this) { if (p === cacheP && p.lines.any { it === line }) routeCache[line.id] = r }
        return r
    }

    private fun routedRaw(p: Project, line: Line): List<P> {
        // A node whose station id does not resolve is dropped, and each point keeps its node's
        // bend.
        val base = line.nodes.mapNotNull {
            val pt = if (it.station != null) p.station(it.station)?.let { s -> P(s.x, s.y) }
            else P(it.x, it.y)
            pt?.let { x -> x to it.bend }
        }
        if (base.size < 2) return base.map { it.first }
        // A loop needs at least three points. The closing segment runs from the last node to the
        // copied first point, so its corner comes from the last node's bend.
        val pts = if (line.loop && base.size > 2) base + base.first() else base
        if (line.routing != Routing.OCTILINEAR) return pts.map { it.first }
        // излом отрезка задаётся bend его начального узла
        val out = ArrayList<P>()
        for (i in 0 until pts.size - 1) {
            val a = pts[i].first
            val bendSrc = pts[i].second
            val b = pts[i + 1].first
            // The start point is added once, and each segment adds its optional corner and its
            // end. Shared endpoints therefore appear only once.
            if (i == 0) out.add(a)
            corner(a, b, bendSrc)?.let { out.add(it) }
            out.add(b)
        }
        return out
    }

    /** Точка излома между a и b (45°). bend задаёт вид излома; null = прямая. */
    fun corner(a: P, b: P, bend: Int): P? {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val ax = abs(dx); val ay = abs(dy)
        // Bend 5 forces a straight segment. An already horizontal, vertical or exact-diagonal
        // segment (within 0.5) needs no corner. Bend values other than 2, 3 and 4 fall through to
        // auto.
        if (bend == 5 || ax < 0.5f || ay < 0.5f || abs(ax - ay) < 0.5f) return null
        val sx = sign(dx); val sy = sign(dy)
        return when (bend) {
            // Example: a=(0,0), b=(10,4) gives d=4 and a corner at (4,4); the path then runs
            // horizontally to b.
            2 -> { val d = min(ax, ay); P(a.x + sx * d, a.y + sy * d) } // 45 сразу
            3 -> P(b.x, a.y)                                            // сначала горизонталь
            4 -> P(a.x, b.y)                                            // сначала вертикаль
            else -> {                                                    // авто: сокращаем длинную ногу
                val d = min(ax, ay)
                // Example: a=(0,0), b=(10,4) gives d=4 and a corner at (6,0), so the path runs
                // straight for 6 and then diagonally for 4 by 4.
                if (ax > ay) P(a.x + sx * (ax - d), a.y) else P(a.x, a.y + sy * (ay - d))
            }
        }
    }

    /** Смещение полилинии на d по нормали. */
    fun offset(pts: List<P>, d: Float, closed: Boolean = false): List<P> {
        // A negligible offset or a single point returns the input list itself.
        if (abs(d) < 0.01f || pts.size < 2) return pts
        val n = pts.size
        return pts.mapIndexed { i, p ->
            val prev = if (i > 0) pts[i - 1] else if (closed) pts[n - 2] else null
            val next = if (i < n - 1) pts[i + 1] else if (closed) pts[1] else null
            val nPrev = prev?.let { normal(it, p) }
            val nNext = next?.let { normal(p, it) }
            val vec = when {
                nPrev != null && nNext != null -> {
                    // This is a miter join. The normalized sum bisects the two normals, and
                    // dividing by its cosine keeps both sides at distance d: a 90° turn has
                    // cos≈0.707, giving length ≈1.41d. The 0.35 floor caps sharp turns at about
                    // 2.86d.
                    val s = (nPrev + nNext).norm()
                    val cos = s.x * nPrev.x + s.y * nPrev.y
                    s * (d / cos.coerceAtLeast(0.35f))   // лимит, чтобы не рвать угол
                }
                nPrev != null -> nPrev * d
                nNext != null -> nNext * d
                else -> P(0f, 0f)
            }
            p + vec
        }
    }

    private fun normal(a: P, b: P): P {
        // Returns the unit direction a→b rotated by 90°, so a positive d shifts toward that side.
        val v = (b - a).norm(); return P(-v.y, v.x)
    }

    /** Поворот со скруглением: постоянный радиус; вырождение → ломаная. */
    fun rounded(pts: List<P>, r: Float, closed: Boolean = false): PathData {
        val path = PathData()
        // Points within 0.01 of their predecessor are removed so corner math never sees
        // zero-length edges.
        val clean = pts.dedupe()
        if (clean.isEmpty()) return path
        // одна точка — крошечный отрезок, чтобы путь не был пустым
        if (clean.size == 1) { path.moveTo(clean[0].x, clean[0].y).lineTo(clean[0].x + 0.01f, clean[0].y); return path }
        // A radius of 0.5 or less draws a plain polyline.
        if (r <= 0.5f) {
            clean.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
            if (closed) path.close()
            return path
        }
        val n = clean.size
        // When the loop's last point equals its first, the path starts at the midpoint of the
        // closing edge, so every vertex, the first included, gets a rounded corner.
        if (closed && n > 3 && clean.first() == clean.last()) {
            // замкнутая цепочка: углы посреди, стык — середина ребра
            val ring = clean.dropLast(1)
            val rm = ring.size
            val start = mid(ring[rm - 1], ring[0])
            path.moveTo(start.x, start.y)
            for (i in 0 until rm) cornerTo(path, ring[(i - 1 + rm) % rm], ring[i], ring[(i + 1) % rm], r)
            path.lineTo(start.x, start.y)
            return path
        }
        path.moveTo(clean[0].x, clean[0].y)
        // In an open chain the endpoints stay sharp and only interior vertices are rounded.
        for (i in 1 until n - 1) cornerTo(path, clean[i - 1], clean[i], clean[i + 1], r)
        path.lineTo(clean[n - 1].x, clean[n - 1].y)
        return path
    }

    private fun mid(a: P, b: P) = P((a.x + b.x) / 2f, (a.y + b.y) / 2f)

    /**
     * Draws a line to the first tangent point, then a cubic arc to the second. The tangent
     * distance t=r/tan(ang/2) is capped at half of each leg so neighbouring corners on one edge
     * cannot overlap. Example: a right angle with r=10 and legs 8 and 30 gives t=min(10,4)=4, so
     * rEff=4.
     */
    private fun cornerTo(path: PathData, a: P, b: P, c: P, r: Float) {
        val v1 = a - b; val v2 = c - b
        val l1 = v1.len(); val l2 = v2.len()
        if (l1 < 0.01f || l2 < 0.01f) { path.lineTo(b.x, b.y); return }
        val u1 = v1 * (1f / l1); val u2 = v2 * (1f / l2)
        val dot = u1.x * u2.x + u1.y * u2.y
        // At a near reversal tan(ang/2) approaches 0 and t would blow up, so a sharp point is
        // drawn instead.
        if (dot < -0.999f) { path.lineTo(b.x, b.y); return } // разворот — прямо
        val ang = acos(dot.toDouble().coerceIn(-1.0, 1.0)).toFloat()
        var t = (r / tan(ang / 2.0)).toFloat()
        t = min(t, min(l1 / 2f, l2 / 2f))
        // реальный радиус — по итоговому t
        val rEff = t * tan(ang / 2.0).toFloat()
        val p1 = b + u1 * t; val p2 = b + u2 * t
        path.lineTo(p1.x, p1.y)
        // циркулярная дуга кубиком (k = 4/3 * tan(phi / 4), phi = pi - ang)
        val phi = (PI - ang).toFloat()
        val k = 4f / 3f * tan(phi / 4.0).toFloat()
        // Control points step back toward b along each leg. For 90°, phi=π/2 and k≈0.552, the
        // usual quarter-circle constant.
        val c1 = p1 - u1 * (k * rEff)
        val c2 = p2 - u2 * (k * rEff)
        path.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y)
    }

    private fun List<P>.dedupe(): List<P> {
        val out = ArrayList<P>()
        // Each point is compared with the last point kept, so a run of close points collapses to
        // its first point.
        for (p in this) if (out.isEmpty() || (out.last() - p).len() > 0.01f) out.add(p)
        return out
    }

    /** Гладкий облёт узлов: Catmull–Rom → кубические Безье (tension 0.5). */
    fun smooth(pts: List<P>, closed: Boolean = false, tension: Float = 0.5f): PathData {
        val path = PathData()
        // у замкнутой цепочки убираем повтор первой точки в конце, чтобы не было нулевого ребра
        val deduped = pts.dedupe()
        val src = if (closed && deduped.size > 2 && deduped.first() == deduped.last())
            deduped.dropLast(1) else deduped
        // With fewer than two points, rounded with r=0 yields an empty path or a tiny stub.
        if (src.size < 2) return rounded(src, 0f)
        val n = src.size
        // Closed chains wrap their indices. Open chains clamp them, so the end segments use the
        // endpoint itself as the missing neighbour.
        fun at(i: Int): P = if (closed) src[(i + n) % n] else src[i.coerceIn(0, n - 1)]
        path.moveTo(src[0].x, src[0].y)
        val segs = if (closed) n else n - 1
        for (i in 0 until segs) {
            val p0 = at(i - 1); val p1 = at(i); val p2 = at(i + 1); val p3 = at(i + 2)
            // The Catmull–Rom tangent (p2-p0)*tension is divided by 3 to become a Bézier control
            // offset; tension 0.5 gives the classic 1/6.
            val c1 = p1 + (p2 - p0) * (tension / 3f)
            val c2 = p2 - (p3 - p1) * (tension / 3f)
            path.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y)
        }
        if (closed) path.close()
        return path
    }

    /** Готовый путь линии со всеми преобразованиями (смещение + стиль угла/кривой). */
    fun linePath(p: Project, line: Line): PathData {
        val pts = routed(p, line)
        // A loop of three nodes routes to at least four points, because the first point is
        // repeated. A two-node loop is drawn open.
        val closed = line.loop && pts.size > 3
        val off = offset(pts, line.offset, closed)
        // CURVE smooths the offset points. Every other routing uses line.corner as the corner
        // radius.
        return if (line.routing == Routing.CURVE) smooth(off, closed)
        else rounded(off, line.corner, closed)
    }

    /** Расстояние от точки до отрезка (для hit-теста в модели). */
    fun distToSeg(px: Float, py: Float, a: P, b: P): Float {
        val dx = b.x - a.x; val dy = b.y - a.y
        val l2 = dx * dx + dy * dy
        // A degenerate segment measures the distance to a.
        if (l2 < 1e-6f) return hypot(px - a.x, py - a.y)
        var t = ((px - a.x) * dx + (py - a.y) * dy) / l2
        // Clamping makes points beyond either end measure to the nearer endpoint.
        t = t.coerceIn(0f, 1f)
        return hypot(px - (a.x + t * dx), py - (a.y + t * dy))
    }

    /**
     * Returns the best distance and the start index of its segment. Ties keep the earlier segment,
     * and fewer than two points give (Float.MAX_VALUE, -1).
     */
    fun distToPolyline(px: Float, py: Float, pts: List<P>): Pair<Float, Int> {
        var best = Float.MAX_VALUE; var seg = -1
        for (i in 0 until pts.size - 1) {
            val d = distToSeg(px, py, pts[i], pts[i + 1])
            if (d < best) { best = d; seg = i }
        }
        return best to seg
    }

    /** Авто-подпись: 8 направлений, берём самый свободный от линий. Кэш по станции. */
    fun autoLabel(p: Project, stationId: String): LabelDir {
        synchronized(this) {
            sync(p)
            // Cached per station id only, so the entry is valid for as long as the same Project
            // instance is passed.
            labelCache[stationId]?.let { return it }
        }
        val r = autoLabelRaw(p, stationId)
        synchronized(this) { if (p === cacheP) labelCache[stationId] = r }
        return r
    }

    private fun autoLabelRaw(p: Project, stationId: String): LabelDir {
        // An unknown station defaults to E.
        val st = p.station(stationId) ?: return LabelDir.E
        val angles = ArrayList<Float>() // направления выхода линий от узла
        for (l in p.lines) {
            val pts = routed(p, l)
            for ((i, pt) in pts.withIndex()) {
                // Any routed point within 0.5 of the station counts, a coinciding corner point
                // included. Each match adds the directions toward its neighbours, in degrees
                // within (-180, 180].
                if (abs(pt.x - st.x) < 0.5f && abs(pt.y - st.y) < 0.5f) {
                    if (i > 0) angles.add(ang(pt, pts[i - 1]))
                    if (i < pts.size - 1) angles.add(ang(pt, pts[i + 1]))
                }
            }
        }
        if (angles.isEmpty()) return LabelDir.E
        // выбираем направление, наиболее удалённое от выходов линий
        val dirs = listOf(LabelDir.E to 0f, LabelDir.W to 180f, LabelDir.S to 90f, LabelDir.N to -90f,
            LabelDir.SE to 45f, LabelDir.NE to -45f, LabelDir.SW to 135f, LabelDir.NW to -135f)
        // Angles follow atan2 in model coordinates, so S at 90° means positive y.
        var best = LabelDir.E; var bestScore = -1f
        for ((idx, cand) in dirs.withIndex()) {
            val (d, a) = cand
            val minDiff = angles.minOf { angDiff(a, it) }
            // штраф по порядку в списке: при близких оценках предпочтение ранним направлениям
            val score = minDiff - idx * 0.5f
            // The strict comparison keeps the earlier direction on an exact tie.
            if (score > bestScore) { bestScore = score; best = d }
        }
        return best
    }

    private fun ang(a: P, b: P) =
        Math.toDegrees(atan2((b.y - a.y).toDouble(), (b.x - a.x).toDouble())).toFloat()

    private fun angDiff(a: Float, b: Float): Float {
        // Yields the smallest separation in [0,180]. Example: 170 and -170 give 340, which folds
        // to 20.
        var d = abs(a - b) % 360f; if (d > 180f) d = 360f - d; return d
    }

    /**
     * Rounds to the nearest multiple of g, and a non-positive g disables snapping.
     */
    fun snap(v: Float, g: Float): Float = if (g <= 0f) v else (Math.round(v / g) * g)

    /** Привязка к углу: кратно stepDeg (0 = любой угол). */
    fun snapAngle(from: P, to: P, stepDeg: Int): P {
        if (stepDeg <= 0) return to
        val v = to - from
        // Vectors shorter than 1 keep their exact target because their angle is unstable.
        val len = v.len(); if (len < 1f) return to
        val a = atan2(v.y.toDouble(), v.x.toDouble())
        val step = Math.toRadians(stepDeg.toDouble())
        val sa = Math.round(a / step) * step
        // Projects v onto the snapped direction, so the length shrinks with the off-axis part.
        // Example: step 45 and v=(10,1) give sa=0 and a result of from+(10,0).
        val proj = (v.x * cos(sa) + v.y * sin(sa)).toFloat()
        return P(from.x + (proj * cos(sa)).toFloat(), from.y + (proj * sin(sa)).toFloat())
    }

    fun dist(a: P, b: P) = sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y))
}
