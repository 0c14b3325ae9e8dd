/*
 * Accepts a CPF only when it is exactly 11 digits, not all the same digit, and its last two digits
 * match the ones computed from the digits before them.
 */
package com.selmerel.extras;

/**
 * Checks a CPF (11 digits) by its two check digits.
 */
public class Validar {

    public static boolean CPF(String cpf) {
        // Repeated-digit strings such as 11111111111 pass the check-digit sums, so they are
        // rejected first.
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    private static int digito(String cpf, int tamanho) {
        int soma = 0;
        for (int i = 0; i < tamanho; i++) {
            soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
        }
        // Weights run from tamanho+1 down to 2, and a result of 10 or 11 becomes 0. For all ones
        // with tamanho 9, the sum is 54, 54 % 11 = 10 and 11 - 10 = 1.
        int resto = 11 - soma % 11;
        return resto > 9 ? 0 : resto;
    }
}
