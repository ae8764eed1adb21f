/*
 * Pairs a dial number with a country name, both set once by the constructor.
 */
package com.priralio.smart002v;

class DialNoItems {
    String dialno;
    String countryname;

    public DialNoItems(String _dialno, String _countryname) {
        dialno = _dialno;
        countryname = _countryname;
    }

    public String getDialNo() {
        return dialno;
    }

    public String getCountryName() {
        return countryname;
    }
}
