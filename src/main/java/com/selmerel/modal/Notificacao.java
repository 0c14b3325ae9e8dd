package com.selmerel.modal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A received message kept until MainActivity is opened, so that one notification lists them all.
 */
@DatabaseTable(tableName = "notificacao")
public class Notificacao {

    /**
     * generatedId lets the database assign the id on insert, so new rows leave it at 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String titleNotificacao;

    @DatabaseField
    private String textoNotificacao;

    /**
     * DATE_LONG stores the Date as a number of milliseconds instead of as text.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date dataNotificacao;

    /**
     * OrmLite needs a no-argument constructor to build the rows it reads.
     */
    public Notificacao() {
    }

    public Notificacao(String titleNotificacao, String textoNotificacao, Date dataNotificacao) {
        this.titleNotificacao = titleNotificacao;
        this.textoNotificacao = textoNotificacao;
        this.dataNotificacao = dataNotificacao;
    }

    public String getTitleNotificacao() {
        return titleNotificacao;
    }

    public String getTextoNotificacao() {
        return textoNotificacao;
    }
}
