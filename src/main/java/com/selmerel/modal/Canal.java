package com.selmerel.modal;

import java.io.Serializable;

/**
 * A channel of the home grid: a fixed one of the city (type names the screen it opens) or a link
 * downloaded from the server (link true; intern true opens it in the browser).
 */
public class Canal implements Serializable, Comparable<Canal> {

    private String type;
    private String name;
    private String img;
    private boolean link;
    private boolean intern;
    private String url;

    public Canal(String type, String name, String img, boolean link, boolean intern, String url) {
        this.type = type;
        this.name = name;
        this.img = img;
        this.link = link;
        this.intern = intern;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public boolean getLink() {
        return link;
    }

    public boolean getIntern() {
        return intern;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int compareTo(Canal outro) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(outro.name));
    }
}
