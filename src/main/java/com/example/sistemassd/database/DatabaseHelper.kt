/*
 * Keeps the SQLite file sistema_ssd.db with a history table of sends and a key/value settings
 * table, and offers insert, listing, clearing and per-status counts over the history. Each method
 * fetches the database from SQLiteOpenHelper when it runs, so onCreate builds both tables on the
 * first access. All five totals go through one private counter, which counts either every row or
 * the rows whose status matches without regard to case. Listing hands back an open Cursor that the
 * caller must close, while the counter closes its own.
 */
package com.example.sistemassd.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Version 2 is passed to SQLiteOpenHelper; a stored database with a lower version makes the
 * framework call onUpgrade instead of onCreate.
 */
class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(
        context,
        "sistema_ssd.db",
        null,
        2
    ) {

    companion object {

        /**
         * Table and column names used in every SQL string below; ID names the primary key in both
         * tables.
         */
        const val TABELA = "historico"
        const val TABELA_CONFIG = "configuracoes"

        const val ID = "id"
        const val NUMERO = "numero"
        const val MB = "mb"
        const val DATA = "data"
        const val STATUS = "status"
        const val MENSAGEM = "mensagem"

        /**
         * Columns of the settings table; CHAVE is UNIQUE, so a second row with the same key is
         * rejected.
         */
        const val CHAVE = "chave"
        const val VALOR = "valor"
    }

    /**
     * Runs when the database file is first created; IF NOT EXISTS skips a table that is already
     * present.
     */
    override fun onCreate(db: SQLiteDatabase) {

        // HISTÓRICO
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABELA (

                $ID INTEGER PRIMARY KEY AUTOINCREMENT,

                $NUMERO TEXT,

                $MB TEXT,

                $DATA INTEGER,

                $STATUS TEXT,

                $MENSAGEM TEXT

            )
            """.trimIndent()
        )

        // CONFIGURAÇÕES
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABELA_CONFIG (

                $ID INTEGER PRIMARY KEY AUTOINCREMENT,

                $CHAVE TEXT UNIQUE,

                $VALOR TEXT

            )
            """.trimIndent()
        )
    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
    }

    // =========================================================
    // ADICIONAR HISTÓRICO
    // =========================================================

    fun adicionarHistorico(
        numero: String,
        mb: String,
        status: String,
        mensagem: String
    ): Boolean {

        val db = writableDatabase

        val valores = ContentValues().apply {

            put(NUMERO, numero)

            put(MB, mb)

            // The time is taken here at insert and stored as epoch milliseconds in the INTEGER
            // data column.
            put(
                DATA,
                System.currentTimeMillis()
            )

            put(STATUS, status)

            put(MENSAGEM, mensagem)
        }

        // insert returns the new row id, or -1 when the row could not be written, and the Boolean
        // below reports just that.
        val resultado = db.insert(
            TABELA,
            null,
            valores
        )

        return resultado != -1L
    }

    // =========================================================
    // LISTAR HISTÓRICO
    // =========================================================

    fun listarHistorico(): Cursor {

        val db = readableDatabase

        // Newest first by the autoincrement id; the caller owns the returned Cursor and must close
        // it.
        return db.rawQuery(
            """
            SELECT *
            FROM $TABELA
            ORDER BY $ID DESC
            """.trimIndent(),
            null
        )
    }

    // =========================================================
    // LIMPAR HISTÓRICO
    // =========================================================

    fun apagarHistorico() {

        val db = writableDatabase

        // A null where clause deletes every history row; settings are untouched, and AUTOINCREMENT
        // keeps new ids growing past the deleted ones.
        db.delete(
            TABELA,
            null,
            null
        )
    }

    // =========================================================
    // TOTAL ENVIOS
    // =========================================================

    fun totalEnvios(): Int {

        // A null status means no filter, so every row is counted.
        return contarStatus(null)
    }

    // =========================================================
    // TOTAL SUCESSO
    // =========================================================

    fun totalSucesso(): Int {

        // Matching ignores case, so rows stored as 'sucesso' or 'Sucesso' are counted too.
        return contarStatus("SUCESSO")
    }

    // =========================================================
    // TOTAL FALHAS
    // =========================================================

    fun totalFalhas(): Int {

        return contarStatus("ERRO")
    }

    // =========================================================
    // TOTAL CANCELADOS
    // =========================================================

    fun totalCancelados(): Int {

        return contarStatus("CANCELADO")
    }

    // =========================================================
    // TOTAL PENDENTES
    // =========================================================

    fun totalPendentes(): Int {

        return contarStatus("PENDENTE")
    }

    // =========================================================
    // CONTADOR GENÉRICO
    // =========================================================

    private fun contarStatus(
        status: String?
    ): Int {

        val db = readableDatabase

        val cursor: Cursor

        // Both sides are upper-cased, the column by SQL UPPER and the argument by Kotlin
        // uppercase, so a stored 'Erro' matches a query for 'ERRO'.
        if (status == null) {

            cursor = db.rawQuery(
                """
                SELECT COUNT(*)
                FROM $TABELA
                """.trimIndent(),
                null
            )

        } else {

            cursor = db.rawQuery(
                """
                SELECT COUNT(*)
                FROM $TABELA
                WHERE UPPER($STATUS) = ?
                """.trimIndent(),
                arrayOf(
                    status.uppercase()
                )
            )
        }

        // use closes the cursor even on the early return; COUNT(*) yields one row, so the final 0
        // is reached only if moveToFirst fails.
        cursor.use {

            if (it.moveToFirst()) {

                return it.getInt(0)
            }
        }

        return 0
    }

    // =========================================================
    // FECHAR BANCO
    // =========================================================

    fun fecharBanco() {

        // Any exception thrown by close() is discarded, so the caller gets no sign of a failed
        // close.
        try {
            close()

        } catch (e: Exception) {
        }
    }
}
