package com.selmerel.telas;

import androidx.appcompat.app.AppCompatActivity;

public class TelaEmail extends AppCompatActivity {
}
