package com.selmerel.telas;

import androidx.appcompat.app.AppCompatActivity;

public class TelaConta extends AppCompatActivity {
}
