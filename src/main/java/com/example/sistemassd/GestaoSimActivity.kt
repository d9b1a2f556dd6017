/*
 * Builds a settings screen in code where the user types the phone number for each of two SIM
 * slots, picks which SIM to use, and sees the read-only daily transfer limits and what Android
 * reports about each inserted chip. Views are added to one vertical layout in the order the
 * helpers are called, so the call order in onCreate is the on-screen order. The numbers go
 * straight to the "sistema_ssd" shared preferences, while the SIM choice and limits go through
 * ConfigStorage. Saving, pressing refresh and opening the screen all end in
 * atualizarInformacaoChips, which reloads the numbers and queries the subscription service.
 */
package com.example.sistemassd

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.sistemassd.storage.ConfigStorage

class GestaoSimActivity : AppCompatActivity() {
    private lateinit var config: ConfigStorage
    private lateinit var content: LinearLayout
    private lateinit var numeroSim1: EditText
    private lateinit var numeroSim2: EditText
    private lateinit var infoSim1: TextView
    private lateinit var infoSim2: TextView
    private lateinit var escolhaSim: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = ConfigStorage(this)
        val root = ScrollView(this).apply { setBackgroundColor(Color.rgb(16, 19, 28)) }
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(24))
        }
        root.addView(content)
        setContentView(root)

        text("GESTÃO DE SIM", 24, Color.rgb(245, 245, 245), true)
        text(
            "Identifica os chips instalados, associa os números e escolhe o SIM usado nos envios.",
            14, Color.rgb(185, 190, 204), false
        )

        text("SIM 1 — SLOT 1", 16, Color.rgb(237, 48, 76), true)
        infoSim1 = text("A verificar chip…", 14, Color.rgb(228, 230, 237), false)
        numeroSim1 = edit("Número associado ao SIM 1", "ssd_numero_sim_1")

        text("SIM 2 — SLOT 2", 16, Color.rgb(237, 48, 76), true)
        infoSim2 = text("A verificar chip…", 14, Color.rgb(228, 230, 237), false)
        numeroSim2 = edit("Número associado ao SIM 2", "ssd_numero_sim_2")

        text("SIM usado para os próximos envios", 16, Color.rgb(245, 245, 245), true)
        escolhaSim = RadioGroup(this).apply { orientation = LinearLayout.VERTICAL }
        val radioSim1 = RadioButton(this).apply {
            id = View.generateViewId()
            text = "Usar SIM 1"
            setTextColor(Color.rgb(245, 245, 245))
        }
        val radioSim2 = RadioButton(this).apply {
            id = View.generateViewId()
            text = "Usar SIM 2"
            setTextColor(Color.rgb(245, 245, 245))
        }
        escolhaSim.addView(radioSim1)
        escolhaSim.addView(radioSim2)
        // Maps SIM number to the id of its radio button
        escolhaSim.tag = mapOf(1 to radioSim1.id, 2 to radioSim2.id)
        // Only a stored value of 2 preselects SIM 2; any other value, including an unset one,
        // preselects SIM 1.
        escolhaSim.check(if (config.obterSim() == 2) radioSim2.id else radioSim1.id)
        content.addView(escolhaSim)

        text("Limites configurados", 16, Color.rgb(245, 245, 245), true)
        val limit1 = config.obterLimiteTransferenciasSim(1)
        val limit2 = config.obterLimiteTransferenciasSim(2)
        text(
            "SIM 1: $limit1 transferências/dia\n" +
                "SIM 2: $limit2 transferências/dia\n" +
                "Os limites não podem ser alterados neste ecrã.",
            14, Color.rgb(185, 190, 204), false
        )

        Button(this).apply {
            text = "Guardar gestão de SIM"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(184, 32, 58))
            setOnClickListener {
                // The numbers are trimmed before being stored, so " 912 " is saved as "912".
                getSharedPreferences("sistema_ssd", MODE_PRIVATE).edit()
                    .putString("ssd_numero_sim_1", numeroSim1.text.toString().trim())
                    .putString("ssd_numero_sim_2", numeroSim2.text.toString().trim())
                    .apply()
                @Suppress("UNCHECKED_CAST")
                val ids = escolhaSim.tag as Map<Int, Int>
                // With no button checked this is -1, which matches neither id.
                val selected = escolhaSim.checkedRadioButtonId
                // Anything other than the SIM 2 button, including no selection, is saved as SIM 1.
                config.salvarSim(if (selected == ids[2]) 2 else 1)
                Toast.makeText(this@GestaoSimActivity, "Gestão de SIM guardada.", Toast.LENGTH_SHORT).show()
                // Reloads the fields from preferences, so they show the trimmed values that were
                // just saved.
                atualizarInformacaoChips()
            }
            content.addView(this, params())
        }

        Button(this).apply {
            text = "Atualizar chips detetados"
            setOnClickListener { atualizarInformacaoChips() }
            content.addView(this, params())
        }

        atualizarInformacaoChips()
    }

    /**
     * Refills both number fields from preferences first, so they are restored even when the chip
     * lookup below is blocked or fails.
     */
    private fun atualizarInformacaoChips() {
        val prefs = getSharedPreferences("sistema_ssd", MODE_PRIVATE)
        numeroSim1.setText(prefs.getString("ssd_numero_sim_1", "") ?: "")
        numeroSim2.setText(prefs.getString("ssd_numero_sim_2", "") ?: "")

        // Without READ_PHONE_STATE the subscription list is not queried at all and both info lines
        // show a permission message.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            infoSim1.text = "Permissão de estado do telefone não concedida. Ativa-a nas definições da aplicação."
            infoSim2.text = "Permissão de estado do telefone não concedida."
            return
        }

        try {
            val manager = getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            // The platform list can be null when no subscriptions are active; orEmpty turns that
            // into an empty list, so both slots report no chip.
            val chips = manager.activeSubscriptionInfoList.orEmpty()
            // Slot indexes are zero-based, so slot 0 feeds the SIM 1 line and slot 1 the SIM 2
            // line.
            infoSim1.text = infoChip(chips, 0)
            infoSim2.text = infoChip(chips, 1)
        } catch (e: SecurityException) {
            infoSim1.text = "Android bloqueou a leitura dos dados do chip."
            infoSim2.text = "Verifica a permissão de telefone."
        } catch (error: Exception) {
            infoSim1.text = "Falha ao detetar SIM: ${error.message ?: "erro desconhecido"}"
            infoSim2.text = "Toca em Atualizar chips detetados para tentar novamente."
        }
    }

    private fun infoChip(chips: List<SubscriptionInfo>, slotIndex: Int): String {
        // Takes the first subscription in that slot; if none matches, only the "no chip" message
        // is returned.
        val chip = chips.firstOrNull { it.simSlotIndex == slotIndex } ?: return "Não foi detetado nenhum chip neste slot."
        val operadora = chip.carrierName?.toString()?.takeIf { it.isNotBlank() } ?: "Operadora desconhecida"
        // Only the last four ICCID characters are shown, so an ICCID ending in 1234 appears as
        // "••••1234"; a null or empty ICCID gives the "not provided" text.
        val iccid = chip.iccId?.takeIf { it.isNotEmpty() }?.let { "••••${it.takeLast(4)}" } ?: "não disponibilizado pelo Android"
        // The slot is shown one-based, so simSlotIndex 0 is displayed as "Slot: 1".
        return "Estado: ativo\nOperadora: $operadora\nSlot: ${chip.simSlotIndex + 1}\nSubscription ID: ${chip.subscriptionId}\nICCID: $iccid"
    }

    /**
     * Adds the field to the layout as a side effect and pre-fills it from the given preferences
     * key, using an empty string when the key is missing.
     */
    private fun edit(hint: String, prefKey: String): EditText = EditText(this).apply {
        this.hint = hint
        setHintTextColor(Color.rgb(133, 139, 156))
        setTextColor(Color.rgb(245, 245, 245))
        setSingleLine(true)
        inputType = InputType.TYPE_CLASS_PHONE
        setPadding(dp(12), dp(8), dp(12), dp(8))
        setBackgroundColor(Color.rgb(32, 36, 49))
        setText(getSharedPreferences("sistema_ssd", MODE_PRIVATE).getString(prefKey, "") ?: "")
        content.addView(this, params())
    }

    /**
     * Also appends itself to the layout, which is why even calls whose result is ignored still
     * place a heading on screen.
     */
    private fun text(value: String, size: Int, color: Int, bold: Boolean = false): TextView = TextView(this).apply {
        text = value
        textSize = size.toFloat()
        setTextColor(color)
        if (bold) setTypeface(typeface, Typeface.BOLD)
        setPadding(0, dp(8), 0, dp(8))
        content.addView(this, params())
    }

    /**
     * A new LayoutParams object is made on every call, so no two views share one.
     */
    private fun params() = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply { bottomMargin = dp(8) }

    /**
     * The pixel value is truncated toward zero, so dp(20) at density 2.625 gives 52, not 52.5.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
