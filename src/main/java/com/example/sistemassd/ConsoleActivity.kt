package com.example.sistemassd

import androidx.appcompat.app.AppCompatActivity

class ConsoleActivity : AppCompatActivity()
