/*
 * Holds a country's code, name and flag URL as plain strings. Each stays null until its setter is
 * called.
 */
package com.selrovio.backpackr.model;

public class Country {
    String countryCode, countryName, flagURL;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getFlagURL() {
        return flagURL;
    }

    public void setFlagURL(String flagURL) {
        this.flagURL = flagURL;
    }
}
