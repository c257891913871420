package com.dorvaren.interferingcircles;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.dorvaren.splashscreen.DonateDialog;

public class Settings extends PreferenceActivity
                      implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private static final String TAG = "Settings";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is set before any preference XML is added, so the preferences loaded and
        // edited here read and write the wallpaper's shared preference file.
        getPreferenceManager().setSharedPreferencesName(Wallpaper.SHARED_PREFS_NAME);
        // A data URI selects a sub-screen; if it matches none of the three strings, no preference
        // XML is added and the screen stays empty.
        if(getIntent().getData() != null) {
        	if(getIntent().getData().toString().equals("preferences://behaviors"))
        		addPreferencesFromResource(R.xml.settings_behavior);
        	if(getIntent().getData().toString().equals("preferences://colors"))
        		addPreferencesFromResource(R.xml.settings_colors);
        	if(getIntent().getData().toString().equals("preferences://performance"))
        		addPreferencesFromResource(R.xml.settings_performance);
        } else {
        	addPreferencesFromResource(R.xml.settings);
        }
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        // Every known key is tried, but findPreference returns null for keys not on the loaded
        // screen, so HandlePref only attaches the click listener to those present.
        for(String s : Wallpaper.SETTINGS.ALL_SETTINGS)
        	HandlePref(s);
        
        Preference pref = findPreference(Wallpaper.SETTINGS.CATEGORY_COLORS);
        if (pref != null) {
        	// Custom colors can only be edited when the stored theme is THEME_CUSTOM; a missing
        	// theme value falls back to THEME_DEFAULT.
        	pref.setEnabled(Wallpaper.SETTINGS.THEME_CUSTOM.equals(getPreferenceManager().getSharedPreferences().getString(Wallpaper.SETTINGS.THEME, Wallpaper.SETTINGS.THEME_DEFAULT)));
        }
        UpdatePreferenceText(getPreferenceManager().getSharedPreferences());   
    }
	public void UpdatePreferenceText(SharedPreferences pref) {
		Preference prefcat = findPreference(Wallpaper.SETTINGS.THEME);
		if (prefcat != null) {
			String newSummary = pref.getString(Wallpaper.SETTINGS.THEME, Wallpaper.SETTINGS.THEME_DEFAULT);
			prefcat.setSummary("Choose a preset color theme.  Current: "+newSummary);
		}
	}
	public void HandlePref(String id) {
        final Preference prefcat = findPreference(id);
        if (prefcat != null)
        	prefcat.setOnPreferenceClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Refresh the theme summary and the custom colors entry when the theme changes
		if(key.equals(Wallpaper.SETTINGS.THEME)) {
			UpdatePreferenceText(prefs);
	        final Preference colorPref = findPreference(Wallpaper.SETTINGS.CATEGORY_COLORS);
	        if (colorPref != null) {
	        	colorPref.setEnabled(Wallpaper.SETTINGS.THEME_CUSTOM.equals(prefs.getString(Wallpaper.SETTINGS.THEME, Wallpaper.SETTINGS.THEME_DEFAULT)));
	        }
	        
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a sub-screen (one with a data URI) reopens the top-level screen on Back, since
			// that screen was finished when the sub-screen opened.
			if(getIntent().getData() != null) {
				Intent i = new Intent(this, Settings.class);
				startActivity(i);
			}
		}
		super.onKeyUp(keyCode, msg);
		return false;
	}
    @Override
    protected Dialog onCreateDialog(int id) {
            // The dialog id is ignored, so every requested dialog is the donate dialog.
            return new DonateDialog(this);
    }
	@Override
	public boolean onPreferenceClick(Preference pref) {
		boolean handled = false;
		if (pref.getKey().equals(Wallpaper.SETTINGS.DONATE)) {
			showDialog(Dialog.BUTTON_POSITIVE);
			handled = true;
		} else if (pref.getKey().equals(Wallpaper.SETTINGS.CATEGORY_BEHAVIORS) ||
			       pref.getKey().equals(Wallpaper.SETTINGS.CATEGORY_COLORS)  ||
			       pref.getKey().equals(Wallpaper.SETTINGS.CATEGORY_PERFORMANCE)) {
			Intent i = new Intent(this, Settings.class);
			i.setData(Uri.parse(String.format("preferences://%s",pref.getKey())));
			startActivity(i); 
			finish();
			handled = true;
        }
		return handled;
    }
}
