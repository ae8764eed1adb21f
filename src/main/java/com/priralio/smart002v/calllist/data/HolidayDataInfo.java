/*
 * A mutable holder: the no-argument constructor leaves all eight fields null, and each field has a
 * plain getter and setter, so a parser can fill it one field at a time.
 */
package com.priralio.smart002v.calllist.data;

/**
 * One holiday as the server sent it; every field is kept as text.
 */
public class HolidayDataInfo {
    public HolidayDataInfo() {}

    String id;
    String country;
    /**
     * Year, month and day stay separate strings; nothing here checks or pads them, so comparing
     * holidays means parsing these first.
     */
    String year;
    String mon;
    String day;
    String type;
    String name;
    String desc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMon() {
        return mon;
    }

    public void setMon(String mon) {
        this.mon = mon;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
