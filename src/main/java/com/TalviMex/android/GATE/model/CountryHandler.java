/*
 * Holds one country entry for the code picker: its name, dial code and short code. The name and
 * dial code can be read back through getters, while the short code can only be set.
 */
package com.TalviMex.android.GATE.model;

/**
 * One country of the country-code picker (assets countries.json: name, dial_code, code).
 */
public class CountryHandler {
    private String countryName;
    private String countryAreaCode;
    private String countryShortName;

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryAreaCode(String countryAreaCode) {
        this.countryAreaCode = countryAreaCode;
    }

    public String getCountryAreaCode() {
        return countryAreaCode;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }
}
