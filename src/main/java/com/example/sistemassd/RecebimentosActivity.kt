package com.example.sistemassd

import androidx.appcompat.app.AppCompatActivity

class RecebimentosActivity : AppCompatActivity()
