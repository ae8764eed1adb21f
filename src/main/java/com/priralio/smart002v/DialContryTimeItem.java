/*
 * Holds one timezone row: a name plus its hour and minute offsets, kept as strings.
 */
package com.priralio.smart002v;

class DialContryTimeItem {

    String cityName;
    String difHour;
    String difMin;

    public DialContryTimeItem(String _cityName, String _difHour, String _difMin) {
        cityName = _cityName;
        difHour = _difHour;
        difMin = _difMin;
    }
}
