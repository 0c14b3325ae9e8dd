package com.selmerel.fragments;

import androidx.fragment.app.Fragment;

public class MensagensFragment extends Fragment {
}
