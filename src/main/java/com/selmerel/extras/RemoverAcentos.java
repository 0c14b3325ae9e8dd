package com.selmerel.extras;

import java.text.Normalizer;

/**
 * Strips accents, so "Saúde" compares as "Saude".
 */
public class RemoverAcentos {

    public static String remover(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
