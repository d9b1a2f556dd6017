package com.example.sistemassd.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

class StockUSSDAccessibilityService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    companion object {
        fun cancelarEAnunciarFalha(mensagem: String) {}
    }
}
