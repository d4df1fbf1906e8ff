/*
 * Listens to every mouse event of the program: the mouse's back button (button 4) walks the back
 * stack through DesktopBack, as the system back gesture would.
 */
package com.dorletro.metro

import androidx.activity.compose.DesktopBack
import java.awt.AWTEvent
import java.awt.event.AWTEventListener
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

internal class GlobalEventListener : AWTEventListener {
    override fun eventDispatched(e: AWTEvent) {
        if (e is MouseEvent && e.id == MouseEvent.MOUSE_RELEASED && e.button == 4) SwingUtilities.invokeLater { DesktopBack.dispatch() }
    }
}
