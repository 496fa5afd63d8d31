/*
 * Contract for storing, reading and listing selectable country codes.
 */
package app.settings.store;

import java.util.List;

public interface CountryRepository {
    void setCountry(String country);

    List<String> getCountries();

    String getCountry();
}
