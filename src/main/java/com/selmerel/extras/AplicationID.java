/*
 * Builds the fixed configuration for one city edition of the app: two channels whose titles come
 * from string resources, one covered city, a notification feed key and a pair of coordinates.
 * getCity assembles a new Server on each call from literals, so nothing is cached or shared
 * between calls. Server and City are plain holders with getters and setters and no checks on their
 * values.
 */
package com.selmerel.extras;

import android.content.Context;

import com.selmerel.R;
import com.selmerel.modal.Canal;

import java.util.ArrayList;
import java.util.List;

public class AplicationID {

    /**
     * Needs the Context only to read the two channel titles from resources; changes made through
     * setters on one result do not affect the next call.
     */
    public static Server getCity(Context context) {

        List<Canal> lista = new ArrayList<>();
        // The two channels take the same flag values and a null last argument; their order in the
        // list is the order given here.
        lista.add(new Canal("manifestacao", context.getResources().getString(R.string.canal_manifestar), "manifestacao", false, false, null));
        lista.add(new Canal("noticias", context.getResources().getString(R.string.canal_noticias), "noticias", false, false, null));

        List<City> citys = new ArrayList<>();
        // The coverage list holds a single City.
        citys.add(new City("Marapoama", "São Paulo"));

        // Arguments map to the constructor in order: id, channels, feed_notification,
        // club_notification (null), lat, lng, cobertura, isClub, isLoginClub, message (null),
        // isPublicidade.
        return new Server("marapoama", lista, "prefeituramarapoama_feed_android", null, -21.2562027, -49.133014, citys, false, false, null, false);

    }

    /**
     * Configuration holder filled only through its constructor and setters. The three flags are
     * boxed Boolean, so unlike lat and lng they can hold null.
     */
    public static class Server {

        private String id;
        private String feed_notification;
        private String club_notification;
        private String message;
        private List<Canal> array_canais;
        /**
         * Plain doubles in the same units as the literals passed by getCity.
         */
        private double lat;
        private double lng;
        private List<City> cobertura;
        private Boolean isClub;
        private Boolean isLoginClub;
        private Boolean isPublicidade;

        public Server(String id, List<Canal> array_canais, String feed_notification, String club_notification, double lat, double lng, List<City> cobertura, Boolean isClub, Boolean isLoginClub, String message, Boolean isPublicidade) {
            this.id = id;
            this.array_canais = array_canais;
            this.feed_notification = feed_notification;
            this.club_notification = club_notification;
            this.lat = lat;
            this.lng = lng;
            this.cobertura = cobertura;
            this.isClub = isClub;
            this.isLoginClub = isLoginClub;
            this.message = message;
            this.isPublicidade = isPublicidade;
        }

        public List<Canal> getArray_canais() {
            return array_canais;
        }

        public void setArray_canais(List<Canal> array_canais) {
            this.array_canais = array_canais;
        }

        public Boolean getPublicidade() {
            return isPublicidade;
        }

        public void setPublicidade(Boolean publicidade) {
            isPublicidade = publicidade;
        }

        public String getClub_notification() {
            return club_notification;
        }

        public void setClub_notification(String club_notification) {
            this.club_notification = club_notification;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Boolean getClub() {
            return isClub;
        }

        public void setClub(Boolean club) {
            isClub = club;
        }

        public Boolean getLoginClub() {
            return isLoginClub;
        }

        public void setLoginClub(Boolean loginClub) {
            isLoginClub = loginClub;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFeed_notification() {
            return feed_notification;
        }

        public void setFeed_notification(String feed_notification) {
            this.feed_notification = feed_notification;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public List<City> getCobertura() {
            return cobertura;
        }

        public void setCobertura(List<City> cobertura) {
            this.cobertura = cobertura;
        }

    }

    /**
     * Pairs a city name with its uf value; getCity builds one with "Marapoama" and "São Paulo".
     */
    public static class City {

        private String city;
        private String uf;

        public City(String city, String uf) {
            this.city = city;
            this.uf = uf;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getUf() {
            return uf;
        }

        public void setUf(String uf) {
            this.uf = uf;
        }

    }

}
