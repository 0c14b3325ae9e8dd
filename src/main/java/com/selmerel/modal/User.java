/*
 * Bean for the signed-in user's profile. It is stored in the preferences as JSON and parsed back
 * with Gson, and MensagensFragment uses its id as the Firebase child key.
 */
package com.selmerel.modal;

/**
 * The signed-in citizen's profile (users/<uid>), kept in the preferences as JSON.
 */
public class User {

    /**
     * Used as the child key under mensagens, so it must be set before messages can be read.
     */
    private String id;
    private String nome;
    /**
     * Validar.CPF accepts only 11 plain digits, so a value with the CPF_MASK punctuation must be
     * stripped before it is checked.
     */
    private String cpf;
    private String rua;
    private String numero;
    private String bairro;
    private String cidade;
    private String telefone;
    private String email;
    /**
     * A primitive, so a stored profile without this field reads as false.
     */
    private boolean notificacao;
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

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getRua() {
        return rua;
    }

    public void setRua(String rua) {
        this.rua = rua;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getNotificacao() {
        return notificacao;
    }

    public void setNotificacao(boolean notificacao) {
        this.notificacao = notificacao;
    }

    public String getUrl_photo() {
        return url_photo;
    }

    public void setUrl_photo(String url_photo) {
        this.url_photo = url_photo;
    }
}
