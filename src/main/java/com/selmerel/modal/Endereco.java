package com.selmerel.modal;

/**
 * An address of the user; the screens only create it.
 */
public class Endereco {
}
