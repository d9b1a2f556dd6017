/*
 * Stores Recebimento rows in the recebimentos table of a RecebimentoDatabase and answers count,
 * sum and list queries over them. Every list query goes through the private listar, which maps all
 * columns of each row and orders results newest data_hora first. Sums and counts by day or period
 * run as SQL aggregates, while per-number and per-group figures are computed in memory from those
 * lists. Day ranges come from inicioDoDia and fimDoDia as inclusive millisecond bounds. The
 * enviado_servidor flag is 0 for pending rows, which the listarPendentes methods select, and the
 * marcar methods set it to 1.
 */
package com.example.sistemassd.storage

import android.content.ContentValues
import android.content.Context
import com.example.sistemassd.model.Recebimento
import java.util.Calendar

class RecebimentoDao(context: Context) {

    /**
     * There is one helper per DAO instance, and fechar closes it.
     */
    private val database = RecebimentoDatabase(context)

    /**
     * Returns -1L without inserting when a non-blank idTransacao is already stored. Blank ids are
     * never checked, so they may repeat. The check and the insert run under this instance's lock.
     * Otherwise it returns the result of SQLiteDatabase.insert, which is also -1 on failure, so -1
     * alone does not tell a duplicate from a failed insert.
     */
    @Synchronized
    fun inserir(recebimento: Recebimento): Long {
        if (recebimento.idTransacao.isNotBlank() && existePorIdTransacao(recebimento.idTransacao)) {
            return -1L
        }

        val db = database.writableDatabase

        val values = ContentValues().apply {
            put("uid", recebimento.uid)
            put("grupo_id", recebimento.grupoId)
            put("grupo_nome", recebimento.grupoNome)
            put("dispositivo_id", recebimento.dispositivoId)
            put("operadora", recebimento.operadora)
            put("valor", recebimento.valor)
            put("mensagem", recebimento.mensagem)
            put("data_hora", recebimento.dataHora)
            put("id_transacao", recebimento.idTransacao)
            put("numero", recebimento.numero)
            put("tipo", recebimento.tipo)
            // The boolean is stored as 1 or 0, and listar reads it back as true only for exactly
            // 1.
            put("enviado_servidor", if (recebimento.enviadoServidor) 1 else 0)
        }

        return db.insert("recebimentos", null, values)
    }

    fun existePorIdTransacao(idTransacao: String): Boolean {
        if (idTransacao.isBlank()) return false

        val db = database.readableDatabase

        // The last argument "1" is the LIMIT: at most one id row is fetched, since only existence
        // matters.
        val cursor = db.query(
            "recebimentos",
            arrayOf("id"),
            "id_transacao = ?",
            arrayOf(idTransacao),
            null,
            null,
            null,
            "1"
        )

        val existe = cursor.moveToFirst()
        cursor.close()

        return existe
    }

    fun totalRecebidoHoje(): Double {
        return totalPorPeriodo(inicioDoDia(), fimDoDia())
    }

    fun totalMpesaHoje(): Double {
        return totalOperadoraHoje("MPESA")
    }

    fun totalEmolaHoje(): Double {
        return totalOperadoraHoje("E-MOLA")
    }

    /**
     * Sums today's rows whose operadora equals the given string exactly, as "MPESA" and "E-MOLA"
     * are passed above; other spellings are not counted.
     */
    private fun totalOperadoraHoje(operadora: String): Double {
        val db = database.readableDatabase

        // COALESCE turns the NULL that SUM yields over zero rows into 0, so a day without receipts
        // returns 0.0.
        val cursor = db.rawQuery(
            """
            SELECT COALESCE(
                SUM(valor),
                0
            )
            FROM recebimentos
            WHERE operadora = ?
            AND data_hora >= ?
            AND data_hora <= ?
            """.trimIndent(),
            arrayOf(
                operadora,
                inicioDoDia().toString(),
                fimDoDia().toString()
            )
        )

        var total = 0.0

        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0)
        }

        cursor.close()

        return total
    }

    fun quantidadeHoje(): Int {
        return quantidadePorPeriodo(inicioDoDia(), fimDoDia())
    }

    /**
     * Both bounds are inclusive and are bound as decimal strings of the epoch-millisecond values
     * that are compared with data_hora.
     */
    fun totalPorPeriodo(inicio: Long, fim: Long): Double {
        val db = database.readableDatabase

        val cursor = db.rawQuery(
            """
            SELECT COALESCE(
                SUM(valor),
                0
            )
            FROM recebimentos
            WHERE data_hora >= ?
            AND data_hora <= ?
            """.trimIndent(),
            arrayOf(inicio.toString(), fim.toString())
        )

        var total = 0.0

        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0)
        }

        cursor.close()

        return total
    }

    /**
     * Counts rows in the same inclusive window that totalPorPeriodo sums.
     */
    fun quantidadePorPeriodo(inicio: Long, fim: Long): Int {
        val db = database.readableDatabase

        val cursor = db.rawQuery(
            """
            SELECT COUNT(*)
            FROM recebimentos
            WHERE data_hora >= ?
            AND data_hora <= ?
            """.trimIndent(),
            arrayOf(inicio.toString(), fim.toString())
        )

        var quantidade = 0

        if (cursor.moveToFirst()) {
            quantidade = cursor.getInt(0)
        }

        cursor.close()

        return quantidade
    }

    fun listarHoje(): List<Recebimento> {
        return listarPorPeriodo(inicioDoDia(), fimDoDia())
    }

    fun listarPorPeriodo(inicio: Long, fim: Long): List<Recebimento> {
        return listar(
            where = "data_hora >= ? AND data_hora <= ?",
            args = arrayOf(inicio.toString(), fim.toString())
        )
    }

    fun listarTodos(): List<Recebimento> {
        return listar(
            where = null,
            args = null
        )
    }

    /**
     * Only the argument is trimmed; stored numero values are compared exactly as they are. Blank
     * input returns an empty list without a query.
     */
    fun listarPorNumero(numero: String): List<Recebimento> {
        val numeroLimpo = numero.trim()

        if (numeroLimpo.isBlank()) {
            return emptyList()
        }

        return listar(
            where = "numero = ?",
            args = arrayOf(numeroLimpo)
        )
    }

    /**
     * Loads every matching row and counts it in memory, unlike quantidadePorPeriodo, which counts
     * in SQL. totalPorNumero and the group totals below likewise work over the loaded rows.
     */
    fun quantidadePorNumero(numero: String): Int {
        return listarPorNumero(numero).size
    }

    fun totalPorNumero(numero: String): Double {
        return listarPorNumero(numero).sumOf {
            it.valor
        }
    }

    /**
     * A blank grupoId returns an empty list instead of running a query.
     */
    fun listarPorGrupo(grupoId: String): List<Recebimento> {
        if (grupoId.isBlank()) {
            return emptyList()
        }

        return listar(
            where = "grupo_id = ?",
            args = arrayOf(grupoId)
        )
    }

    fun listarPorGrupoEPeriodo(grupoId: String, inicio: Long, fim: Long): List<Recebimento> {
        if (grupoId.isBlank()) {
            return emptyList()
        }

        return listar(
            where = "grupo_id = ? AND data_hora >= ? AND data_hora <= ?",
            args = arrayOf(grupoId, inicio.toString(), fim.toString())
        )
    }

    fun totalPorGrupo(grupoId: String): Double {
        return listarPorGrupo(grupoId).sumOf {
            it.valor
        }
    }

    fun quantidadePorGrupo(grupoId: String): Int {
        return listarPorGrupo(grupoId).size
    }

    /**
     * Selects rows not yet flagged as sent, newest first.
     */
    fun listarPendentes(): List<Recebimento> {
        return listar(
            where = "enviado_servidor = ?",
            args = arrayOf("0")
        )
    }

    fun listarPendentesPorGrupo(grupoId: String): List<Recebimento> {
        if (grupoId.isBlank()) {
            return emptyList()
        }

        return listar(
            where = "grupo_id = ? AND enviado_servidor = ?",
            args = arrayOf(grupoId, "0")
        )
    }

    /**
     * Sets the flag on the row with this primary key. An unknown id updates nothing and gives no
     * signal.
     */
    fun marcarComoEnviado(id: Long) {
        val db = database.writableDatabase

        val values = ContentValues().apply {
            put("enviado_servidor", 1)
        }

        db.update(
            "recebimentos",
            values,
            "id = ?",
            arrayOf(id.toString())
        )
    }

    /**
     * Flags every row sharing this idTransacao. Blank ids are ignored, so rows inserted without an
     * id are never updated here.
     */
    fun marcarTransacaoComoEnviada(idTransacao: String) {
        if (idTransacao.isBlank()) return

        val db = database.writableDatabase

        val values = ContentValues().apply {
            put("enviado_servidor", 1)
        }

        db.update(
            "recebimentos",
            values,
            "id_transacao = ?",
            arrayOf(idTransacao)
        )
    }

    /**
     * Because listar sorts by data_hora descending, this returns the newest row with the id, or
     * null when none match or the argument is blank.
     */
    fun buscarPorIdTransacao(idTransacao: String): Recebimento? {
        if (idTransacao.isBlank()) {
            return null
        }

        return listar(
            where = "id_transacao = ?",
            args = arrayOf(idTransacao)
        ).firstOrNull()
    }

    /**
     * Queries all columns with an optional where clause and bound args. A null where and null args
     * select every row.
     */
    private fun listar(where: String?, args: Array<String>?): List<Recebimento> {
        val lista = mutableListOf<Recebimento>()
        val db = database.readableDatabase

        val cursor = db.query(
            "recebimentos",
            null,
            where,
            args,
            null,
            null,
            "data_hora DESC"
        )

        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the result.
            val id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
            val uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"))
            val grupoId = cursor.getString(cursor.getColumnIndexOrThrow("grupo_id"))
            val grupoNome = cursor.getString(cursor.getColumnIndexOrThrow("grupo_nome"))
            val dispositivoId = cursor.getString(cursor.getColumnIndexOrThrow("dispositivo_id"))
            val operadora = cursor.getString(cursor.getColumnIndexOrThrow("operadora"))
            val valor = cursor.getDouble(cursor.getColumnIndexOrThrow("valor"))
            val mensagem = cursor.getString(cursor.getColumnIndexOrThrow("mensagem"))
            val dataHora = cursor.getLong(cursor.getColumnIndexOrThrow("data_hora"))
            val idTransacao = cursor.getString(cursor.getColumnIndexOrThrow("id_transacao"))
            val numero = cursor.getString(cursor.getColumnIndexOrThrow("numero"))
            val tipo = cursor.getString(cursor.getColumnIndexOrThrow("tipo"))
            val enviadoServidor = cursor.getInt(cursor.getColumnIndexOrThrow("enviado_servidor")) == 1

            lista.add(
                Recebimento(
                    id = id,
                    uid = uid,
                    grupoId = grupoId,
                    grupoNome = grupoNome,
                    dispositivoId = dispositivoId,
                    operadora = operadora,
                    valor = valor,
                    mensagem = mensagem,
                    dataHora = dataHora,
                    idTransacao = idTransacao,
                    numero = numero,
                    tipo = tipo,
                    enviadoServidor = enviadoServidor
                )
            )
        }

        cursor.close()

        return lista
    }

    /**
     * Returns today at 00:00:00.000 in Calendar's default time zone, while fimDoDia returns
     * 23:59:59.999 of the same day. At 15:30, for example, the window runs from that midnight to
     * the last millisecond before the next one, so the inclusive comparisons cover the whole day.
     */
    private fun inicioDoDia(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.timeInMillis
    }

    private fun fimDoDia(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)

        return calendar.timeInMillis
    }

    /**
     * Closes the database held by the helper.
     */
    fun fechar() {
        database.close()
    }
}
