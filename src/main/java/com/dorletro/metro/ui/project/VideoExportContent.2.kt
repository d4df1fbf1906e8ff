/*
 * Renders the export dialog as a rounded, shadowed card whose body cross-fades when the export
 * state changes kind, and hands the state, job, saver and app on to VideoExportBody.
 */
package com.dorletro.metro.ui.project

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.components.castShadow
import com.dorletro.metro.ui.theme.B3Colors
import kotlinx.coroutines.Job

/**
 * Apart from c and state, every parameter is only forwarded to VideoExportBody.
 */
@Composable
internal fun VideoExportContent(
    c: B3Colors,
    state: MutableState<VState>,
    kind: Int,
    dismiss: () -> Unit,
    job: MutableState<Job?>,
    saver: Saver,
    app: AppState,
) {
    val shape = RoundedCornerShape(28.dp)
    // The order matters: the first padding acts as an outer margin, the shadow is drawn before the
    // clip so it is not cut off, the background follows the clip so its corners are rounded, and
    // the last padding insets the content by 24dp.
    val modifier = Modifier
        .padding(28.dp)
        .widthIn(max = 420.dp)
        .fillMaxWidth()
        .castShadow(shape, c.cast, 7.dp)
        .clip(shape)
        .background(c.surface)
        .padding(24.dp)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val vState = state.value
        // The fade-in runs for 220ms and the fade-out for 120ms, so the old body is gone before
        // the new one is fully shown.
        AnimatedContent(
            targetState = vState,
            transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(120)) },
            label = "vstate",
            // Only a change of the state's class triggers a transition
            contentKey = { it::class },
        ) { s ->
            VideoExportBody(kind, c, dismiss, job, saver, app, state)
        }
    }
}
