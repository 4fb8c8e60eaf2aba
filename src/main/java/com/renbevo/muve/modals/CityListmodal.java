/*
 * Carries a list of Citymodal entries, the same shape serving for countries and for a country's
 * subdivisions. Every field has a setter, so code can build or alter entries itself as well as
 * read them from a reply.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

/**
 * Country list, or the provinces/states of a country.
 */
public class CityListmodal extends BaseApiModal {
    ArrayList<Citymodal> data;

    public ArrayList<Citymodal> getData() {
        return data;
    }

    public static class Citymodal {
        String id;
        String name;
        /**
         * Both code fields are strings and stay null when a reply leaves them out.
         */
        String country_code;
        String country_mobile_code;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getCountry_mobile_code() {
            return country_mobile_code;
        }

        public void setCountry_mobile_code(String country_mobile_code) {
            this.country_mobile_code = country_mobile_code;
        }

        // shown by SelectionDialog
        @Override
        public String toString() {
            // Returns name alone, so two entries with the same name look identical in a list.
            return name;
        }
    }
}
