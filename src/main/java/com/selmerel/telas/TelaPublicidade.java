package com.selmerel.telas;

import androidx.appcompat.app.AppCompatActivity;

public class TelaPublicidade extends AppCompatActivity {

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }
}
