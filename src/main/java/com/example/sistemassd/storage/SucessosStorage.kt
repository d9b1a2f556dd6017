/*
 * Keeps a list of USSD success texts as one JSON array string in the private SharedPreferences
 * file sucessos_ussd, each element holding an id and a texto. listar parses that string. adicionar
 * and remover read the whole list, change it and write it back through salvar. procurar checks
 * whether screen text contains any stored text. All comparisons go through normalizar, which
 * removes accents, collapses whitespace and lowercases. adicionar and remover are synchronized on
 * the instance, so their read-modify-write steps do not interleave within one object.
 */
package com.example.sistemassd.storage

import android.content.Context
import android.content.SharedPreferences

import com.example.sistemassd.model.SucessoUSSD

import java.text.Normalizer

import org.json.JSONArray
import org.json.JSONObject

class SucessosStorage(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(
            "sucessos_ussd",
            Context.MODE_PRIVATE
        )

    private val chaveSucessos =
        "lista_sucessos"

    /**
     * Returns an empty list when nothing is stored or the JSON cannot be parsed. If a later
     * element is bad, entries parsed before it are kept. A missing id becomes 0.
     */
    fun listar(): List<SucessoUSSD> {

        val resultado =
            mutableListOf<SucessoUSSD>()

        // "[]" covers both a missing key and a null stored value.
        val texto =
            prefs.getString(
                chaveSucessos,
                "[]"
            ) ?: "[]"

        try {

            val array =
                JSONArray(
                    texto
                )

            for (i in 0 until array.length()) {

                val objeto =
                    array.getJSONObject(
                        i
                    )

                val textoSucesso =
                    objeto
                        .optString(
                            "texto"
                        )
                        .trim()

                // Entries with empty or whitespace-only text are dropped, so they can never match
                // in procurar or block an addition.
                if (textoSucesso.isBlank()) {
                    continue
                }

                resultado.add(
                    SucessoUSSD(
                        id =
                            objeto.optLong(
                                "id",
                                0L
                            ),

                        texto =
                            textoSucesso
                    )
                )

            }

        } catch (_: Exception) {

            // JSON inválido não deve derrubar o app.

        }

        return resultado
    }

    /**
     * The lock is this object's monitor. A second SucessosStorage instance writing the same
     * preferences does not take it.
     */
    @Synchronized
    fun adicionar(
        texto: String
    ): Boolean {

        val textoLimpo =
            texto.trim()

        if (
            textoLimpo.isBlank()
        ) {
            return false
        }

        val existentes =
            listar()

        val textoNormalizado =
            normalizar(
                textoLimpo
            )

        // The duplicate check uses normalized text. "Código Válido" and "codigo  valido" both
        // become "codigo valido", so the second one returns false.
        val jaExiste =
            existentes.any {
                normalizar(
                    it.texto
                ) == textoNormalizado
            }

        if (jaExiste) {
            return false
        }

        // The new id is the highest existing id plus one, or 1 when the list is empty. With ids 1
        // and 4 it is 5. After removing 5, the next id is 5 again.
        val novoId =
            (
                    existentes
                        .maxOfOrNull {
                            it.id
                        }
                        ?: 0L
                    ) + 1L

        val novoSucesso =
            SucessoUSSD(
                id =
                    novoId,

                texto =
                    textoLimpo
            )

        salvar(
            existentes + novoSucesso
        )

        return true
    }

    @Synchronized
    fun remover(
        id: Long
    ): Boolean {

        val existentes =
            listar()

        val novaLista =
            existentes.filterNot {
                it.id == id
            }

        // An unchanged size means no entry had that id, so nothing is written. Every entry sharing
        // the id is removed.
        if (
            novaLista.size ==
            existentes.size
        ) {
            return false
        }

        salvar(
            novaLista
        )

        return true
    }

    /**
     * Returns the first stored entry, in list order, whose normalized text appears inside the
     * normalized screen text. A stored "efetuada com sucesso" matches the screen text
     * "Transferência  EFETUADA com sucesso".
     */
    fun procurar(
        textoTela: String
    ): SucessoUSSD? {

        val normalizadoTela =
            normalizar(
                textoTela
            )

        if (
            normalizadoTela.isBlank()
        ) {
            // Blank screen text never matches, even if something is stored.
            return null
        }

        return listar().firstOrNull {

            val normalizadoSucesso =
                normalizar(
                    it.texto
                )

            normalizadoSucesso.isNotBlank() &&
                    normalizadoTela.contains(
                        normalizadoSucesso
                    )

        }
    }

    private fun salvar(
        lista: List<SucessoUSSD>
    ) {

        val array =
            JSONArray()

        for (
        ussd in lista
        ) {

            val obj =
                JSONObject()

            obj.put(
                "id",
                ussd.id
            )

            obj.put(
                "texto",
                ussd.texto
            )

            array.put(
                obj
            )

        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following listar already sees the new list.
        prefs.edit()
            .putString(
                chaveSucessos,
                array.toString()
            )
            .apply()

    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which the first regex
     * removes. Whitespace runs become one space, then the text is trimmed and lowercased. "
     * Olá\nMundo " becomes "ola mundo".
     */
    private fun normalizar(
        texto: String
    ): String {

        return Normalizer
            .normalize(
                texto,
                Normalizer.Form.NFD
            )
            .replace(
                Regex(
                    "\\p{InCombiningDiacriticalMarks}+"
                ),
                ""
            )
            .replace(
                Regex(
                    "\\s+"
                ),
                " "
            )
            .trim()
            .lowercase()
    }
}
