package com.example.sistemassd.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Turns incoming payment SMS (M-Pesa, e-Mola) into stored receipts. */
class SmsRecebimentoReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
