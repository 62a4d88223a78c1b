package com.taltator.ibpct.page.user;

import androidx.lifecycle.ViewModel;

import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.tools.LanguageManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The country list (assets/country_list.json) and which of its name columns fits the app's
 * language.
 */
public class AppLanguageViewModel extends ViewModel {
    private JSONArray countryArray;

    /**
     * The countries, each with its names (area_name, area_name_1, area_german_name, ...), its
     * two-letter domain_abbreviation and its three-letter iso_code; null when the list cannot be
     * read.
     */
    public synchronized JSONArray getCountryArray() {
        if (countryArray == null) {
            try (InputStream is = Repository.getInstance().getContext().getAssets().open("country_list.json")) {
                countryArray = new JSONArray(new String(is.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countryArray;
    }

    /**
     * 1 Chinese, 3 German, 4 French, 5 Japanese, 6 Korean, 7 Spanish, 8 Russian, 0 any other
     * (English names).
     */
    public int getCurrentLanguageForChangeCountry() {
        String language = LanguageManager.getAppLocal().getLanguage();
        String[] languages = {Locale.ENGLISH.getLanguage(), Locale.CHINESE.getLanguage(), "", Locale.GERMAN.getLanguage(),
                Locale.FRENCH.getLanguage(), Locale.JAPANESE.getLanguage(), Locale.KOREAN.getLanguage(), "es", "ru"};
        for (int i = 1; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                return i;
            }
        }
        return 0;
    }
}
