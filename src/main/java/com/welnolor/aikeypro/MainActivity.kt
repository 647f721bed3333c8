package com.welnolor.aikeypro

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All UI comes from App(); savedInstanceState is not read here.
        setContent { App() }
    }
}
