/*
 * Stores the chosen language code in preferences and applies it to the process default Locale and
 * to the context's resources. setLocale(Context) re-applies the saved code. locale makes the
 * "translate" preference open the translator URL taken from resources.
 */
package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.tallerex.lockscreen.R;

import java.util.Locale;

public class LocaleUtil {
	private static String TRANSLATE = "translate";
	public static String LANGUAGE = "language";
	
	/**
	 * Null until setLocale or setLangCode stores a code.
	 */
	public static String getLangCode(Context context) { 
		return PrefUtils.getStringPreference(context, "PREF_LANG", null);
	}
	
	public static void setLangCode(Context context, String countryCode) {
		PrefUtils.setStringPreference(context, "PREF_LANG", countryCode);
	}
	
	public static String getLangText(Context context) {
		return PrefUtils.getStringPreference(context, "PREF_LANG_TEXT", context.getString(R.string.default_text));
	}
	
	public static void setLangText(Context context, String countryCode) {
		PrefUtils.setStringPreference(context, "PREF_LANG_TEXT", countryCode);
	}
	
	/**
	 * An empty or null lang does nothing. Codes longer than two characters are split on "_":
	 * "pt_BR" becomes Locale("pt", "BR"), while "zh_Hans_CN" has three parts and is passed whole
	 * as the language. The code is saved only after it is applied.
	 */
	public static void setLocale(Context c, String lang) {
		if (!TextUtils.isEmpty(lang)) {
			Locale locale;
			if ( lang.length() > 2) {
				String[] parts = lang.split("_");
				if (parts.length == 2) {
					locale = new Locale(parts[0], parts[1]);
				} else {
					locale = new Locale(lang);
				}
			} else {
				locale = new Locale(lang);
			}
			
			MiscUtils.logResult("LocaleUtil", "set locale " + lang);
			Locale.setDefault(locale);
			// A fresh Configuration carries only the locale into updateConfiguration.
			Configuration config = new Configuration();
			config.locale = locale;
			c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
			setLangCode(c, lang);
		}
		
	}
	
	public static void setLocale(Context c) {
		String lang = getLangCode(c);
		if (lang != null) {
			MiscUtils.logResult("LocaleUtil", "lang " + lang);
			setLocale(c, lang);
		}
		
	}
	
	public static void locale(final PreferenceActivity pref) {
		Preference prefItem = pref.findPreference(TRANSLATE);
		if (prefItem != null) {
			prefItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(pref.getString(R.string.translator_url)));
					pref.startActivity(intent);
					// Returning false reports the click as not handled.
					return false;
				}
			});
		}
	}
	
	
}
