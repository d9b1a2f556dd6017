/*
 * Two separate Robolectric tests: one draws GraficoSSDView into a bitmap and checks which bar
 * slots were painted, and one adds rows to HistoricoDAO, then lists, counts and deletes them.
 */
package com.example.sistemassd

import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.sistemassd.database.HistoricoDAO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class GraficoHistoricoTest {
    /**
     * NATIVE mode makes Canvas drawing write real pixels that getPixel can read.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun graficoPintaUmaBarraPorValorPositivo() {
        val grafico = GraficoSSDView(RuntimeEnvironment.getApplication())
        grafico.valores = listOf(4f, 0f, 2f)
        grafico.layout(0, 0, 300, 200)
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        grafico.draw(Canvas(bitmap))
        // Density 1: slots of 92 px from x = 12, centres at 58, 150 and 242; the baseline is at y = 176.
        val cores = listOf(58, 150, 242).map { bitmap.getPixel(it, 166) }
        // A zero value paints nothing, so that pixel stays fully transparent (0).
        assertEquals(listOf(grafico.corBarras, 0, grafico.corBarras), cores)
    }

    @Test fun historicoListaContaEApaga() {
        val dao = HistoricoDAO(RuntimeEnvironment.getApplication())
        // Each row in its own millisecond: rows of the same millisecond have no fixed order.
        listOf("SUCESSO" to "ok", "ERRO" to "saldo insuficiente", "sucesso" to "", "CANCELADO" to "").forEachIndexed { i, (estado, mensagem) ->
            Thread.sleep(2)
            // Numbers run from 841000001 to 841000004 with 100 to 400 MB.
            dao.adicionar("84100000${i + 1}", "${(i + 1) * 100}", estado, mensagem)
        }
        val numeros = dao.listar().use { c -> List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow("numero")) } }
        // Rows come back newest first.
        assertEquals(listOf("841000004", "841000003", "841000002", "841000001"), numeros)
        // Only the upper-case "SUCESSO" row counts, so the lower-case "sucesso" row leaves the
        // total at 1; "CANCELADO" counts as neither success nor error.
        assertEquals(1, dao.totalSucesso())
        assertEquals(1, dao.totalErro())
        dao.apagarTudo()
        assertEquals(0, dao.total())
        dao.fechar()
    }
}
