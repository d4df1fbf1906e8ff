/*
 * Prepares the desktop main window on each composition: passes the frame to DesktopFiles, sets a
 * minimum size, holds a global AWT mouse listener while composed, then fills the window through
 * BoxContent.
 */
package com.dorletro.metro

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.window.FrameWindowScope
import com.dorletro.metro.desktop.DesktopFiles
import java.awt.AWTEvent
import java.awt.Dimension
import java.awt.Toolkit

internal class MainWindowContent(private val ctx: Context,private val activity: MainActivity) {

    @Composable
    operator fun invoke(window: FrameWindowScope) {

        DesktopFiles.frame = window.window
        // Reassigned on every recomposition; the window can't shrink below 400 wide by 640 tall.
        window.window.minimumSize = Dimension(400, 640)

        // Global mouse listener, registered for as long as the window content is composed.
        DisposableEffect(Unit) {
            val l = GlobalEventListener()
            Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.MOUSE_EVENT_MASK)
            onDispose {
                Toolkit.getDefaultToolkit().removeAWTEventListener(l)
            }
        }

        // A new BoxContent is built each recomposition and invoked with the constraints scope.
        BoxWithConstraints { BoxContent(ctx, activity)(this) }

    }


}
