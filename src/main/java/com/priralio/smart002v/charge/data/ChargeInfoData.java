package com.priralio.smart002v.charge.data;

/**
 * Holds one country's rate row. Every field is kept as text, matching the TEXT columns, and any
 * field may be null when its tag or column was missing.
 */
public class ChargeInfoData {
    public ChargeInfoData() {}

    /**
     * The arguments follow the same order as the insert columns in ChargeDBManager.
     */
    public ChargeInfoData(final String countryCode, final String countryName, final String countryEname,
            final String callBand, final String callUnit, final String chargeRate) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.countryEname = countryEname;
        this.callBand = callBand;
        this.callUnit = callUnit;
        this.chargeRate = chargeRate;
    }

    /**
     * Fields have package access, so classes in this package can read or set them without the
     * accessors.
     */
    String countryCode;
    String countryName;
    String countryEname;
    String callBand;
    String callUnit;
    String chargeRate;

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @param countryCode
     *            the countryCode to set
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @return the countryName
     */
    public String getCountryName() {
        return countryName;
    }

    /**
     * @param countryName
     *            the countryName to set
     */
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
    
    /**
     * @return the countryEname
     */
    public String getCountryEname() {
        return countryEname;
    }

    /**
     * @param countryEname
     *            the countryEname to set
     */
    public void setCountryEname(String countryEname) {
        this.countryEname = countryEname;
    }

    /**
     * @return the callBand
     */
    public String getCallBand() {
        return callBand;
    }

    /**
     * @param callBand
     *            the callBand to set
     */
    public void setCallBand(String callBand) {
        this.callBand = callBand;
    }

    /**
     * @return the callUnit
     */
    public String getCallUnit() {
        return callUnit;
    }

    /**
     * @param callUnit
     *            the callUnit to set
     */
    public void setCallUnit(String callUnit) {
        this.callUnit = callUnit;
    }

    /**
     * @return the chargeRate
     */
    public String getChargeRate() {
        return chargeRate;
    }

    /**
     * @param chargeRate
     *            the chargeRate to set
     */
    public void setChargeRate(String chargeRate) {
        this.chargeRate = chargeRate;
    }
}
