package app.core.settings.language;

import app.settings.store.CountryRepository;

import java.util.List;

/**
 * The language the viewer picked, over the stored country/language preference: the codes to choose
 * from, the current one ("" when none was chosen) and the choice.
 */
public class LanguageStore {
    private final CountryRepository store;

    public LanguageStore(CountryRepository store) {
        this.store = store;
    }

    public List<String> getLanguages() {
        return store.getCountries();
    }

    public String getCurrentLanguage() {
        return store.getCountry();
    }

    public void setLanguage(String language) {
        store.setCountry(language);
    }
}
