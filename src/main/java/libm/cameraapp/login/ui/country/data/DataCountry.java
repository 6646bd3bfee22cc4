/*
 * Holds one country entry; every field except language is read-only here.
 */
package libm.cameraapp.login.ui.country.data;

/**
 * One entry of the country.json asset: ISO code, Chinese and English names, dial code and the
 * server continent (us, ap, eur, cn). language "cn" shows and sorts the entry by its Chinese name.
 */
public class DataCountry {
    private String countryCode;
    private String countryCn;
    private String countryEn;
    private String dialCode;
    private String continent;
    private String language;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryCn() {
        return countryCn;
    }

    public String getCountryEn() {
        return countryEn;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getContinent() {
        return continent;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * CountryAdapter.setData reads language while building its sort keys, so set it before the
     * list goes there; changing it afterwards does not re-sort.
     */
    public void setLanguage(String language) {
        this.language = language;
    }
}
