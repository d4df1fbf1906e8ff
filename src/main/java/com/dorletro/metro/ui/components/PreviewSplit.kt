/*
 * Two adaptive layouts place a header, a visual area and a control panel either stacked or side by
 * side, depending on the width that BoxWithConstraints measures. Both switch to side by side at
 * 900dp, and at 1200dp they widen the right panel from 440dp to 500dp. When stacked, the controls
 * scroll inside whatever height is left over. When side by side, each column scrolls on its own.
 * In EditorSplit the canvas slot receives a Modifier, and it must apply that Modifier so the
 * parent's weights can size it.
 */
package com.dorletro.metro.ui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Quadro canvas + painel de controles scrollável (wide: coluna direita).
 * Não usa wrapContentHeight — só preenche o espaço livre.
 */
@Composable
fun PreviewSplit(
    top: @Composable () -> Unit,
    preview: @Composable ColumnScope.() -> Unit,
    controlsPadding: PaddingValues = PaddingValues(0.dp),
    controls: @Composable ColumnScope.() -> Unit
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // maxWidth is the incoming constraint, not the screen, so a 1000dp parent is wide and gets
        // columns, while an 800dp parent stacks.
        val wide = maxWidth >= 900.dp
        // This width is used only in the wide branch: 500dp at 1200dp or more, otherwise 440dp.
        val sw = if (maxWidth >= 1200.dp) 500.dp else 440.dp

        Column(Modifier.fillMaxSize()) {
            top()
            // Weighted children are measured after unweighted ones, so the controls get only the
            // height left after top and preview, and if the preview fills the screen they get
            // none.
            if (!wide) {
                // canvas
                preview()
                // controles abaixo, scrolláveis, com espaço seguro pra navbar
                Column(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(controlsPadding)
                        .padding(bottom = 110.dp)
                        .navigationBarsPadding()
                ) { controls() }
            } else {
                // The row takes all height below top, and the preview column takes whatever width
                // the fixed sw panel leaves.
                Row(Modifier.fillMaxWidth().weight(1f)) {
                    // quadro (flex), scrolla verticalmente se apertar
                    Column(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 32.dp)
                    ) { preview() }
                    // controles
                    Column(
                        Modifier
                            .width(sw)
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState())
                            .padding(controlsPadding)
                            .padding(bottom = 40.dp)
                            .navigationBarsPadding()
                    ) { controls() }
                }
            }
        }
    }
}

/** Variante com canvas medido pelo layout + faixa de ferramentas + painel de propriedades. */
@Composable
fun EditorSplit(
    top: @Composable () -> Unit,
    canvas: @Composable (Modifier) -> Unit,        // recebe o modifier de medida
    tools: @Composable ColumnScope.() -> Unit,     // faixa de ferramentas
    props: @Composable ColumnScope.() -> Unit      // painel
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // These thresholds match PreviewSplit, so both layouts flip at the same widths.
        val wide = maxWidth >= 900.dp
        val sw = if (maxWidth >= 1200.dp) 500.dp else 440.dp
        Column(Modifier.fillMaxSize()) {
            top()
            if (!wide) {
                // The tools strip is unweighted, so the split applies to the height left after top
                // and tools; with 900dp remaining, the canvas gets 378dp and the props get 522dp.
                canvas(Modifier.fillMaxWidth().weight(0.42f))
                tools()
                Column(
                    Modifier.fillMaxWidth().weight(0.58f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp).padding(bottom = 40.dp)
                        .navigationBarsPadding()
                ) { props() }
            } else {
                Row(Modifier.fillMaxWidth().weight(1f)) {
                    // This column does not scroll, so the canvas always has a bounded height,
                    // namely the column height minus the tools strip and the 12dp bottom padding.
                    Column(Modifier.weight(1f).fillMaxHeight().padding(bottom = 12.dp)) {
                        canvas(Modifier.fillMaxWidth().weight(1f))
                        tools()
                    }
                    // The props panel matches the narrow one but has the fixed sw width.
                    Column(
                        Modifier.width(sw).fillMaxHeight()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp).padding(bottom = 40.dp)
                            .navigationBarsPadding()
                    ) { props() }
                }
            }
        }
    }
}
