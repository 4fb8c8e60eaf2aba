/*
 * Loads the bundled "countries.json" once in the constructor and parses it with Gson into nested
 * maps of country to state to city list. The getters then walk that tree: country names, the state
 * names of one country, and the cities of one state. Each getter builds a fresh list, returning it
 * empty when the arguments are null or empty or a key is not found.
 */
package com.renbevo.muve.utilities;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CountriesUtils {
    CountryData countryData;
    String jsonString ;
    public CountriesUtils(Context context){
        jsonString = Utils.readFromfile("countries.json",context);
        Gson gson = new Gson();
        // countryData stays null if Gson gets no content; getCountries checks for that.
        countryData = gson.fromJson(jsonString,CountryData.class);
    }
    public ArrayList<String> getCountries(){
        ArrayList<String> countryList = new ArrayList<>();
        if(countryData!=null) {
            // The names are the map keys, not the name fields inside each entry.
            Iterator<String> itr = countryData.getCountries().keySet().iterator();
            while (itr.hasNext()) {
                countryList.add(itr.next());
            }
        }
        return countryList;
    }

    public ArrayList<String> getStates(String country){
        ArrayList<String> statesList = new ArrayList<>();
        if(country!=null && !country.isEmpty()){
            // Lookups are by exact key, so names must match the JSON keys, case included.
            Country countryObj= countryData.getCountries().get(country);
            if(countryObj!=null){
                Iterator<String> itr = countryObj.getStates().keySet().iterator();
                while (itr.hasNext()){
                    statesList.add(itr.next());
                }
            }
        }
        return statesList;
    }
    public ArrayList<String> getCities(String country,String state){
        ArrayList<String> citiesList = new ArrayList<>();
        if(country!=null && !country.isEmpty() && state!=null && !state.isEmpty()){
            Country countryObj= countryData.getCountries().get(country);
            // An unknown country leaves stateObj null, giving an empty list instead of a failure.
            State stateObj = (countryObj == null) ? null : countryObj.getStates().get(state);
            if(stateObj!=null){
                // Copying into a new list means callers that change the result do not touch the
                // parsed data.
                citiesList.addAll(stateObj.getCities());
            }
        }
        return citiesList;
    }

    /**
     * Gson fills these fields by name, so the JSON must look like
     * {"countries":{"<country>":{"states":{"<state>":{"cities":[...]}}}}}.
     */
    private class CountryData{
        private Map<String, Country> countries;

        public Map<String, Country> getCountries() {
            return countries;
        }

        public void setCountries(Map<String, Country> countries) {
            this.countries = countries;
        }
    }
    private class Country{
        private String name;
        private Map<String, State> states;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Map<String, State> getStates() {
            return states;
        }

        public void setStates(Map<String, State> states) {
            this.states = states;
        }
    }
    private class State{
        private String name;
        private ArrayList<String> cities;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<String> getCities() {
            return cities;
        }

        public void setCities(ArrayList<String> cities) {
            this.cities = cities;
        }
    }
}
