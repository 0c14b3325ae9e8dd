package com.selmerel.telas;

import androidx.appcompat.app.AppCompatActivity;

public class TelaPrivacidade extends AppCompatActivity {
}
