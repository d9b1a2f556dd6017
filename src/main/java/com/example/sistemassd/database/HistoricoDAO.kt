/*
 * Writes, lists, counts and clears rows of the historico table through one database handle opened
 * when the object is built. It depends on the table that DatabaseHelper creates, and its literal
 * column names must match that helper's constants. Its counts compare status exactly, unlike the
 * helper's case-insensitive counter.
 */
package com.example.sistemassd.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class HistoricoDAO(context: Context) {

    /**
     * Opened once at construction and shared by every method, so fechar must be the last call.
     */
    private val db =
        DatabaseHelper(context)
            .writableDatabase

    fun adicionar(
        numero: String,
        quantidade: String,
        status: String,
        mensagem: String
    ) {

        val valores = ContentValues()

        valores.put("numero", numero)

        // a quantidade fica na coluna "mb" da tabela historico
        valores.put("mb", quantidade)

        valores.put("status", status)

        valores.put("mensagem", mensagem)

        valores.put(
            "data",
            System.currentTimeMillis()
        )

        // The insert result is not returned, so the caller cannot tell whether the row was
        // written.
        db.insert(
            "historico",
            null,
            valores
        )
    }

    fun listar(): Cursor {

        // Newest first by insert timestamp; the caller must close the returned Cursor.
        return db.query(
            "historico",
            null,
            null,
            null,
            null,
            null,
            "data DESC"
        )
    }

    fun total(): Int {

        val cursor =
            db.rawQuery(
                "SELECT COUNT(*) FROM historico",
                null
            )

        var total = 0

        if (cursor.moveToFirst()) {

            total = cursor.getInt(0)
        }

        cursor.close()

        return total
    }

    fun totalSucesso(): Int {

        // An exact, case-sensitive match: a row stored as 'sucesso' is not counted.
        val cursor =
            db.rawQuery(
                "SELECT COUNT(*) FROM historico WHERE status='SUCESSO'",
                null
            )

        var total = 0

        if (cursor.moveToFirst()) {

            total = cursor.getInt(0)
        }

        cursor.close()

        return total
    }

    fun totalErro(): Int {

        val cursor =
            db.rawQuery(
                "SELECT COUNT(*) FROM historico WHERE status='ERRO'",
                null
            )

        var total = 0

        if (cursor.moveToFirst()) {

            total = cursor.getInt(0)
        }

        cursor.close()

        return total
    }

    fun apagarTudo() {

        db.delete(
            "historico",
            null,
            null
        )
    }

    fun fechar() {

        db.close()
    }
}
