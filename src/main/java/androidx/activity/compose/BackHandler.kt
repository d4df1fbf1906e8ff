/*
 * Registers a back callback with DesktopBack for as long as the composable stays in composition.
 * The predictive variant reuses that path and calls its suspend handler with an empty flow.
 */
package androidx.activity.compose

import androidx.activity.BackEventCompat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/**
 * Compat substitute for [androidx.activity.compose.BackHandler].
 * Delegates to [DesktopBack]; [enabled] maps to the entry's [DesktopBack.Entry.enabled] flag.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val cur = rememberUpdatedState(onBack)
    // The entry is made once, so it reads cur to run the latest onBack rather than the first
    // composition's lambda.
    val entry = remember { DesktopBack.Entry(enabled) { cur.value() } }
    // Runs after every successful recomposition, syncing the flag without re-registering the
    // entry.
    SideEffect { entry.enabled = enabled }
    // The entry never changes, so it is added once and removed when the composable leaves
    // composition.
    DisposableEffect(entry) {
        DesktopBack.add(entry)
        onDispose { DesktopBack.remove(entry) }
    }
}

/**
 * Compat substitute for [androidx.activity.compose.PredictiveBackHandler].
 * Predictive back is a mobile concept; on Desktop this behaves like [BackHandler]
 * and hands [onBack] an empty flow.
 */
@Composable
fun PredictiveBackHandler(
    enabled: Boolean = true,
    onBack: suspend (flow: Flow<BackEventCompat>) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val cur = rememberUpdatedState(onBack)
    // The remembered scope lets the plain callback start the suspend handler, and it cancels the
    // launched job when the composable leaves.
    BackHandler(enabled = enabled, onBack = {
        scope.launch { cur.value.invoke(emptyFlow()) }
    })
}
