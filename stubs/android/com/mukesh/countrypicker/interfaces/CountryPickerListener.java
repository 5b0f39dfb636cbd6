// Stand-in for com.mukesh.countrypicker.interfaces.CountryPickerListener (country picker library).
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
