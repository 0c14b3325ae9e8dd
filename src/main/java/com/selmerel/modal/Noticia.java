/*
 * Carries one news item or message between the Firebase read, the list adapter and the detail
 * screen. It is Serializable so it can be passed in an Intent. Its natural order puts newer
 * timestamps first.
 */
package com.selmerel.modal;

import java.io.Serializable;

/**
 * A news item (noticias/<key>) or a message shown with the news rows. Lists sort newest first.
 */
public class Noticia implements Serializable, Comparable<Noticia> {

    private String key;
    private String title;
    private String descricao;
    private Long timestamp;
    private String url_photo;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl_photo() {
        return url_photo;
    }

    public void setUrl_photo(String url_photo) {
        this.url_photo = url_photo;
    }

    @Override
    public int compareTo(Noticia outra) {
        // The arguments are swapped so larger timestamps come first: 200 sorts before 100. Both
        // timestamps are unboxed, so every item must have one set before sorting.
        return Long.compare(outra.timestamp, timestamp);
    }
}
