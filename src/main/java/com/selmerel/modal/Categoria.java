/*
 * Holds a category's id, name and partner count. Its natural order is by name, where a null name
 * compares as the text "null" instead of throwing.
 */
package com.selmerel.modal;

import java.io.Serializable;

/**
 * A category of coupons or of partners, with the number of partners in it.
 */
public class Categoria implements Serializable, Comparable<Categoria> {

    private String id;
    private String nome;
    private long count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public int compareTo(Categoria outra) {
        // Case is ignored, so "bares" and "Bares" tie; accents still count here.
        return String.valueOf(nome).compareToIgnoreCase(String.valueOf(outra.nome));
    }
}
