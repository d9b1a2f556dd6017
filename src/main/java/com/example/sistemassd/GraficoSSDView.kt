/*
 * Draws a simple vertical bar chart with one bar per entry in valores, a value above each bar and
 * an optional label from etiquetas below it. Setting the values, the labels or the bar colour each
 * triggers a redraw. On each draw the width is split into equal slots, and every bar is scaled
 * against the largest value, so the tallest bar always reaches the same height.
 */
package com.example.sistemassd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.math.max
import kotlin.math.min

class GraficoSSDView(context: Context) : View(context) {
    var valores: List<Float> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    var etiquetas: List<String> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    var corBarras: Int = Color.rgb(143, 38, 56)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The colour set here is only the starting value; onDraw copies corBarras into this paint
     * before each bar, so later colour changes are picked up.
     */
    private val barra = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = corBarras }
    private val texto = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(169, 173, 189)
        textSize = 10f * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }
    private val guia = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(41, 46, 62)
        strokeWidth = resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        val left = 12f * density
        val right = width - 12f * density
        val top = 12f * density
        val bottom = height - 24f * density
        // At least 1 pixel, so a very short view never gives a negative plotting height.
        val plottingHeight = max(1f, bottom - top)

        canvas.drawLine(left, bottom, right, bottom, guia)
        // The baseline is drawn even when there are no values.
        if (valores.isEmpty()) return

        // The scale is never below 1, so values such as [0.5] give a half-height bar instead of
        // filling the chart, and all-zero data does not divide by zero.
        val maxValue = max(1f, valores.maxOrNull() ?: 1f)
        val slot = (right - left) / valores.size
        // With a 300px span, 4 values and density 2, the slot is 75, 52%
        // is 39, and the cap of 48 leaves 39.
        val barWidth = min(24f * density, slot * 0.52f)

        valores.forEachIndexed { index, value ->
            val center = left + index * slot + slot / 2f
            // Negative values draw no bar, but their label below still shows the negative number.
            val safeValue = value.coerceAtLeast(0f)
            // The tallest bar uses 82% of the plotting height; with value 50, maximum 200 and a
            // height of 400 px, the bar is 0.25 × 328 = 82 px.
            val barHeight = (safeValue / maxValue) * (plottingHeight * 0.82f)
            barra.color = corBarras
            canvas.drawRoundRect(
                center - barWidth / 2f,
                bottom - barHeight,
                center + barWidth / 2f,
                bottom,
                5f * density,
                5f * density,
                barra
            )

            texto.textSize = 10f * density
            // Values of 1000 or more are shown in thousands, truncated, so 2500 reads "2k".
            val valueLabel = if (value >= 1000f) {
                "${(value / 1000f).toInt()}k"
            } else {
                value.toInt().toString()
            }
            // The label is kept at least 10 dp below the top, so the tallest bar's value stays
            // inside the view.
            canvas.drawText(valueLabel, center, max(top + 10f * density, bottom - barHeight - 5f * density), texto)

            texto.textSize = 9f * density
            // Entries without a matching label get an empty string, so a shorter etiquetas list is
            // allowed.
            canvas.drawText(etiquetas.getOrNull(index).orEmpty(), center, height - 5f * density, texto)
        }
    }
}
