/*
 * Defines the SQLite schema for stored receipts in recebimentos.db. onCreate builds the
 * recebimentos table with thirteen columns and then its six indexes. onUpgrade adds the uid, group
 * and device columns to databases older than version 2, then runs the same index step. Both paths
 * can share that step because every index uses IF NOT EXISTS. Table and column names are public
 * constants in the companion object, so queries elsewhere must use them to match the schema.
 */
package com.example.sistemassd.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The framework calls onCreate when the file is new and onUpgrade when the stored version is below
 * DATABASE_VERSION.
 */
class RecebimentoDatabase(
    context: Context
) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    override fun onCreate(
        db: SQLiteDatabase
    ) {

        // Columns with DEFAULT can be left out of an insert. operadora, mensagem and data_hora are
        // NOT NULL with no default, so an insert without them fails. enviado_servidor starts at 0
        // on every new row.
        db.execSQL(
            """
            CREATE TABLE $TABLE_RECEBIMENTOS (

                $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT,

                $COL_UID TEXT DEFAULT '',

                $COL_GRUPO_ID TEXT DEFAULT '',

                $COL_GRUPO_NOME TEXT DEFAULT '',

                $COL_DISPOSITIVO_ID TEXT DEFAULT '',

                $COL_OPERADORA TEXT NOT NULL,

                $COL_VALOR REAL NOT NULL DEFAULT 0,

                $COL_MENSAGEM TEXT NOT NULL,

                $COL_DATA_HORA INTEGER NOT NULL,

                $COL_ID_TRANSACAO TEXT DEFAULT '',

                $COL_NUMERO TEXT DEFAULT '',

                $COL_TIPO TEXT DEFAULT 'RECEBIMENTO',

                $COL_ENVIADO INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent()
        )

        // The indexes are created after the table because they refer to its columns.
        criarIndices(db)

    }

    /**
     * Indexes the date, operator, transaction id, uid, group and device columns. IF NOT EXISTS
     * lets this run again during an upgrade without an error.
     */
    private fun criarIndices(
        db: SQLiteDatabase
    ) {

        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS idx_recebimentos_data
            ON $TABLE_RECEBIMENTOS($COL_DATA_HORA)
            """.trimIndent()
        )

        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS idx_recebimentos_operadora
            ON $TABLE_RECEBIMENTOS($COL_OPERADORA)
            """.trimIndent()
        )

        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS idx_recebimentos_transacao
            ON $TABLE_RECEBIMENTOS($COL_ID_TRANSACAO)
            """.trimIndent()
        )

        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS idx_recebimentos_uid
            ON $TABLE_RECEBIMENTOS($COL_UID)
            """.trimIndent()
        )

        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS idx_recebimentos_grupo
            ON $TABLE_RECEBIMENTOS($COL_GRUPO_ID)
            """.trimIndent()
        )

        db.execSQL(
            """
            CREATE INDEX IF NOT EXISTS idx_recebimentos_dispositivo
            ON $TABLE_RECEBIMENTOS($COL_DISPOSITIVO_ID)
            """.trimIndent()
        )

    }

    /**
     * For example, a version 1 database gets the four ALTER TABLE steps and then the indexes. Any
     * later old version skips the ALTERs but still runs criarIndices.
     */
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {

        if (oldVersion < 2) {

            adicionarColuna(
                db = db,
                coluna = COL_UID,
                tipo = "TEXT DEFAULT ''"
            )

            adicionarColuna(
                db = db,
                coluna = COL_GRUPO_ID,
                tipo = "TEXT DEFAULT ''"
            )

            adicionarColuna(
                db = db,
                coluna = COL_GRUPO_NOME,
                tipo = "TEXT DEFAULT ''"
            )

            adicionarColuna(
                db = db,
                coluna = COL_DISPOSITIVO_ID,
                tipo = "TEXT DEFAULT ''"
            )

        }

        // This must run after the columns are added, because the uid, grupo_id and dispositivo_id
        // indexes need those columns. Indexes that already exist are skipped.
        criarIndices(db)

    }

    /**
     * Any exception from the ALTER is caught, so one column that is already present does not stop
     * the other additions or the index step.
     */
    private fun adicionarColuna(
        db: SQLiteDatabase,
        coluna: String,
        tipo: String
    ) {

        try {

            db.execSQL(
                """
                ALTER TABLE $TABLE_RECEBIMENTOS
                ADD COLUMN $coluna $tipo
                """.trimIndent()
            )

        } catch (_: Exception) {
            // coluna já existe
        }

    }

    companion object {

        private const val DATABASE_NAME =
            "recebimentos.db"

        /**
         * Raising this number makes onUpgrade run with the stored number as oldVersion. Each
         * migration step is gated by an oldVersion < N check.
         */
        private const val DATABASE_VERSION =
            2

        const val TABLE_RECEBIMENTOS =
            "recebimentos"

        const val COL_ID =
            "id"

        const val COL_UID =
            "uid"

        const val COL_GRUPO_ID =
            "grupo_id"

        const val COL_GRUPO_NOME =
            "grupo_nome"

        const val COL_DISPOSITIVO_ID =
            "dispositivo_id"

        const val COL_OPERADORA =
            "operadora"

        const val COL_VALOR =
            "valor"

        const val COL_MENSAGEM =
            "mensagem"

        const val COL_DATA_HORA =
            "data_hora"

        const val COL_ID_TRANSACAO =
            "id_transacao"

        const val COL_NUMERO =
            "numero"

        const val COL_TIPO =
            "tipo"

        /**
         * The stored column name is enviado_servidor, which differs from the constant's name.
         */
        const val COL_ENVIADO =
            "enviado_servidor"

    }
}
