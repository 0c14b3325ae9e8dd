package com.selmerel.telas;

import androidx.appcompat.app.AppCompatActivity;

public class TelaValidar extends AppCompatActivity {
}
