package com.drarerex.frame.provider.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.helper.ResourceHelper;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's language: one of the keys of R.array.frame_language_keys, kept in the preferences.
 */
public final class LocaleManager {

    private static final String PREFERENCES = "frame_locale";
    private static final String KEY_LANGUAGE = "language";

    private LocaleManager() {
    }

    private static String[] getLanguageKeys(Context context) {
        return context.getResources().getStringArray(R.array.frame_language_keys);
    }

    public static String getLanguageKey(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * @return the key's place in the list, or 0 for a key not in it.
     */
    public static int getLanguageIndex(String languageKey) {
        int index = Arrays.asList(getLanguageKeys(ResourceHelper.getContext())).indexOf(languageKey);
        return Math.max(index, 0);
    }

    public static String getLanguageKeyAt(int index) {
        return getLanguageKeys(ResourceHelper.getContext())[index];
    }

    /**
     * @return the language's name in that language, e.g. "Deutsch".
     */
    public static String getLanguageName(String languageKey) {
        Locale locale = new Locale(languageKey);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? languageKey : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * Keeps the language and applies it to the app's resources.
     */
    public static void setLanguage(Context context, String languageKey) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, languageKey).apply();
        Locale locale = new Locale(languageKey);
        Locale.setDefault(locale);
        for (Context target : new Context[]{context, context.getApplicationContext()}) {
            update(target.getResources(), locale);
        }
    }

    /**
     * The context with the kept language, for an activity's base context; the app's resources take
     * it too. Without a kept language the context is returned as it is.
     */
    public static Context wrap(Context context) {
        String languageKey = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        if (languageKey == null) {
            return context;
        }
        Locale locale = new Locale(languageKey);
        Locale.setDefault(locale);
        update(context.getApplicationContext().getResources(), locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
