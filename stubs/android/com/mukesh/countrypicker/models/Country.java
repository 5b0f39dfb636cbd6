// Stand-in for com.mukesh.countrypicker.models.Country (country picker library): a country's region
// code ("DE"), name, dial code ("+49") and flag image. There are no flag images here, so the flag is
// 0, no resource.
package com.mukesh.countrypicker.models;

public class Country {

    private final String code;
    private final String name;
    private final String dialCode;
    private final int flag;

    public Country(String code, String name, String dialCode, int flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }
}
