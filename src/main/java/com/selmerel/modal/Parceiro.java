/*
 * Plain bean for a partner: name, voucher, description, address parts, contact handles and photo
 * URL, all kept as strings. It is Serializable so it can be passed between screens. Its natural
 * order is by name, ignoring case.
 */
package com.selmerel.modal;

import java.io.Serializable;

/**
 * A partner company of the club, as stored under empresas/<id>.
 */
public class Parceiro implements Serializable, Comparable<Parceiro> {

    private String id;
    private String nome;
    private String voucher;
    private String descricao;
    private String endereco;
    /**
     * The street number is text, so values such as "12A" or "s/n" fit.
     */
    private String numero;
    private String cidade;
    private String estado;
    /**
     * Phone and WhatsApp numbers are strings, so leading zeros and punctuation stay as entered.
     */
    private String telefone;
    private String whatsapp;
    private String facebook;
    private String instagram;
    private String site;
    /**
     * Named with an underscore, like the same field in Noticia and User.
     */
    private String url_photo;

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

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getUrl_photo() {
        return url_photo;
    }

    public void setUrl_photo(String url_photo) {
        this.url_photo = url_photo;
    }

    @Override
    public int compareTo(Parceiro outro) {
        // A null nome compares as the text "null" instead of throwing. Case is ignored, so names
        // that differ only in case tie.
        return String.valueOf(nome).compareToIgnoreCase(String.valueOf(outro.nome));
    }
}
