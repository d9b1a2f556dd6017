/*
 * Helpers that read an AccessibilityNodeInfo tree. One checks the secure settings to see whether a
 * given accessibility service is enabled, and one gathers the readable strings of a subtree. The
 * others walk the tree depth-first, checking a parent before its children and children in index
 * order, and return the first node that matches their rule. The searches share no state and return
 * the matched node itself, so the caller can act on it directly.
 */
package com.example.sistemassd.utils

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.provider.Settings
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Utilitários para Acessibilidade
 *
 * Funções auxiliares para uso com o serviço de acessibilidade
 */
object AccessibilityUtils {

    /**
     * Verifica se o serviço de acessibilidade está ativo
     */
    fun servicoAtivo(context: Context, service: Class<out AccessibilityService>): Boolean {
        // The secure setting lists the enabled services as component names separated by colons;
        // when it is null, the method reports the service as inactive.
        val enabledServices = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false

        // Builds the component name as "package/fully.qualified.ClassName" from the caller's
        // package and the class's full name.
        val nomeServico = "${context.packageName}/${service.name}"

        // This is a case-insensitive substring test, so the name matches wherever it appears in
        // the list.
        return enabledServices.contains(nomeServico, ignoreCase = true)
    }

    /**
     * Retorna todo o texto visível dentro da árvore de UI.
     */
    fun obterTexto(node: AccessibilityNodeInfo?): String {
        if (node == null) return ""

        // A linked set keeps the strings in the order they were first found and drops exact
        // repeats. A label that appears both as text and as contentDescription is therefore output
        // only once.
        val textos = linkedSetOf<String>()
        percorrerTexto(node, textos)

        // Spaces and tabs are collapsed but line breaks are kept, so a menu keeps one option per
        // line: "1)  Saldo\n2) Dados" stays two lines, "1) Saldo" and "2) Dados".
        return textos
            .joinToString(separator = "\n")
            .replace(Regex("[ \\t]+"), " ")
            .trim()
    }

    /**
     * Adds each non-empty trimmed property in a fixed order: text, contentDescription, hintText,
     * paneTitle, stateDescription. It then recurses into the children, so a node's own strings
     * come before those of its descendants.
     */
    private fun percorrerTexto(
        node: AccessibilityNodeInfo?,
        textos: MutableSet<String>
    ) {
        if (node == null) return

        node.text
            ?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { textos.add(it) }

        node.contentDescription
            ?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { textos.add(it) }

        node.hintText
            ?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { textos.add(it) }

        node.paneTitle
            ?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { textos.add(it) }

        node.stateDescription
            ?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { textos.add(it) }

        for (i in 0 until node.childCount) {
            // getChild can return null; the check at the top of this method absorbs that.
            percorrerTexto(node.getChild(i), textos)
        }
    }

    /**
     * Localiza campo de entrada editável.
     */
    fun localizarCampo(node: AccessibilityNodeInfo?): AccessibilityNodeInfo? {
        if (node == null) return null

        // Because this check runs before the recursion, the outermost matching node wins over any
        // match nested inside it.
        if (node.isEditable) {
            return node
        }

        val className = node.className
            ?.toString()
            ?.lowercase()
            .orEmpty()

        // This fallback matches nodes that are not reported as editable. The "edit" test already
        // covers "edittext", so any class name containing "edit" matches, for example
        // "android.widget.EditText".
        if (className.contains("edittext") ||
            className.contains("textfield") ||
            className.contains("textinput") ||
            className.contains("edit")
        ) {
            return node
        }

        for (i in 0 until node.childCount) {
            val campo = localizarCampo(node.getChild(i))
            if (campo != null) return campo
        }

        return null
    }

    /**
     * Localiza botão pela classe ou por textos de confirmação conhecidos.
     */
    fun localizarBotao(node: AccessibilityNodeInfo?): AccessibilityNodeInfo? {
        if (node == null) return null

        // The elvis operator falls back to contentDescription only when text is null. A node whose
        // text is an empty string is compared as "" and ignores its description.
        val textoNode = (
            node.text?.toString()
                ?: node.contentDescription?.toString()
                ?: ""
            )
            .trim()
            .lowercase()

        val className = node.className
            ?.toString()
            ?.lowercase()
            .orEmpty()

        // A node that is not clickable is never returned, but its children are still searched.
        if (node.isClickable) {
            if (className.contains("button")) {
                return node
            }

            // The match needs exact equality after trimming and lowercasing. "OK" matches, but
            // "OK!" or "Enviar agora" does not.
            if (textoNode == "ok" ||
                textoNode == "enviar" ||
                textoNode == "send" ||
                textoNode == "continuar" ||
                textoNode == "confirmar" ||
                textoNode == "next" ||
                textoNode == "enter"
            ) {
                return node
            }
        }

        for (i in 0 until node.childCount) {
            val botao = localizarBotao(node.getChild(i))
            if (botao != null) return botao
        }

        return null
    }

    /**
     * Localiza botão "Tentar novamente" / "Try again" dentro do popup.
     */
    fun localizarTentarNovamente(node: AccessibilityNodeInfo?): AccessibilityNodeInfo? {
        if (node == null) return null

        val textoNode = (
            node.text?.toString()
                ?: node.contentDescription?.toString()
                ?: ""
            )
            .trim()
            .lowercase()

        if (node.isClickable) {
            // Unlike the button finder, this uses contains, so a longer label such as "Tentar
            // novamente mais tarde" also matches.
            if (textoNode.contains("tentar novamente") ||
                textoNode.contains("tente novamente") ||
                textoNode.contains("try again")
            ) {
                return node
            }
        }

        for (i in 0 until node.childCount) {
            val encontrado = localizarTentarNovamente(node.getChild(i))
            if (encontrado != null) return encontrado
        }

        return null
    }

    /**
     * Localiza um nó cujo texto contenha o texto procurado.
     */
    fun localizarTexto(
        node: AccessibilityNodeInfo?,
        textoProcurado: String
    ): AccessibilityNodeInfo? {
        if (node == null) return null
        // Every string contains the empty string, so without this guard a blank search term would
        // return the root node.
        if (textoProcurado.isBlank()) return null

        // The label is neither trimmed nor lowercased here; the contains call below ignores case
        // instead.
        val textoNode = node.text?.toString()
            ?: node.contentDescription?.toString()
            ?: ""

        if (textoNode.contains(textoProcurado, ignoreCase = true)) {
            return node
        }

        for (i in 0 until node.childCount) {
            val encontrado = localizarTexto(
                node = node.getChild(i),
                textoProcurado = textoProcurado
            )

            if (encontrado != null) return encontrado
        }

        return null
    }
}
