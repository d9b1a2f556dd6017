/*
 * Keeps a list of ErroUSSD entries as one JSON array string in private SharedPreferences and
 * matches screen text against them. Every operation reads the whole array through listar.
 * adicionar and remover build a new list and pass it to salvar, which rewrites the whole array.
 * Texts are compared only after normalizar folds accents, whitespace and case, so duplicate checks
 * and procurar ignore those differences. adicionar and remover are synchronized on the instance,
 * so their read-modify-write sequences do not interleave with each other.
 */
package com.example.sistemassd.storage

import android.content.Context
import com.example.sistemassd.model.ErroUSSD
import org.json.JSONArray
import org.json.JSONObject

class ErrosStorage(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("erros_ussd", Context.MODE_PRIVATE)

    /**
     * One preferences key holds the whole serialized list; listar falls back to an empty array
     * "[]" when the key is absent.
     */
    private val chaveErros = "lista_erros"

    /**
     * Rebuilds the list in stored order. It skips entries whose texto is blank or whose tipo is
     * not the exact name of a TipoErro constant.
     */
    fun listar(): List<ErroUSSD> {
        val resultado = mutableListOf<ErroUSSD>()

        val texto = prefs.getString(chaveErros, "[]") ?: "[]"

        // A malformed array or a non-object element ends the loop, and the catch below keeps the
        // entries already added.
        try {
            val array = JSONArray(texto)

            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)

                val textoErro = item.optString("texto").trim()
                if (textoErro.isBlank()) continue

                val tipoTexto = item.optString("tipo")
                val tipo = try {
                    ErroUSSD.TipoErro.valueOf(tipoTexto)
                } catch (_: Exception) {
                    continue
                }

                // A missing repeticoes becomes 3 and values below 1 are raised to 1, so a stored 0
                // or -2 reads back as 1; a missing id reads as 0.
                resultado.add(
                    ErroUSSD(
                        id = item.optLong("id", 0L),
                        texto = textoErro,
                        tipo = tipo,
                        repeticoes = item.optInt("repeticoes", 3).coerceAtLeast(1),
                        infinito = item.optBoolean("infinito", false)
                    )
                )
            }
        } catch (_: Exception) {
            // Se houver erro na leitura, devolve o que foi lido até então.
        }

        return resultado
    }

    /**
     * Returns false for blank text, or when a stored text normalizes to the same string: "Saldo
     * Insuficiente" counts as a duplicate of "saldo insuficiente".
     */
    @Synchronized
    fun adicionar(
        texto: String,
        tipo: ErroUSSD.TipoErro,
        repeticoes: Int = 3,
        infinito: Boolean = false
    ): Boolean {
        val textoLimpo = texto.trim()

        if (textoLimpo.isBlank()) return false

        val existentes = listar()
        val textoNormalizado = normalizar(textoLimpo)

        val jaExiste = existentes.any {
            normalizar(it.texto) == textoNormalizado
        }

        if (jaExiste) return false

        // The next id is one above the current maximum, so an empty list starts at 1. Removing the
        // highest entry lets its id be handed out again.
        val novoId = (existentes.maxOfOrNull { it.id } ?: 0L) + 1L

        // A repeticoes of zero or less falls back to 3.
        val novoErro = ErroUSSD(
            id = novoId,
            texto = textoLimpo,
            tipo = tipo,
            repeticoes = if (repeticoes > 0) repeticoes else 3,
            infinito = infinito
        )

        salvar(existentes + novoErro)

        return true
    }

    /**
     * Drops every entry with the given id and writes only when something was removed; returns
     * false if none matched.
     */
    @Synchronized
    fun remover(id: Long): Boolean {
        val existentes = listar()
        val novaLista = existentes.filterNot { it.id == id }

        if (novaLista.size == existentes.size) return false

        salvar(novaLista)

        return true
    }

    /**
     * Returns the first stored error, in list order, whose normalized text is a substring of the
     * normalized screen text. For example, a stored "sem saldo" matches a screen reading "Operacao
     * falhou: Sem  saldo".
     */
    fun procurar(textoTela: String): ErroUSSD? {
        val normalizadoTela = normalizar(textoTela)

        if (normalizadoTela.isBlank()) return null

        return listar().firstOrNull { erro ->
            val normalizadoErro = normalizar(erro.texto)
            normalizadoErro.isNotBlank() && normalizadoTela.contains(normalizadoErro)
        }
    }

    private fun salvar(lista: List<ErroUSSD>) {
        val array = JSONArray()

        for (erro in lista) {
            val item = JSONObject().apply {
                put("id", erro.id)
                put("texto", erro.texto)
                put("tipo", erro.tipo.name)
                put("repeticoes", erro.repeticoes)
                put("infinito", erro.infinito)
            }

            array.put(item)
        }

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following listar already sees the new list.
        prefs.edit()
            .putString(chaveErros, array.toString())
            .apply()
    }

    private fun normalizar(texto: String): String {
        return USSDNormalizer.normalizar(texto)
    }

    private object USSDNormalizer {
        /**
         * NFD splits each accented letter into a base letter plus a combining mark, and the regex
         * deletes the marks. Whitespace runs then collapse to one space and case is folded, so
         * "Serviço  Indisponível " becomes "servico indisponivel".
         */
        fun normalizar(texto: String): String {
            return java.text.Normalizer.normalize(texto, java.text.Normalizer.Form.NFD)
                .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
                .replace("\\s+".toRegex(), " ")
                .trim()
                .lowercase()
        }
    }
}
