/*
 * Shows the settings from R.xml.settings, stored in the private "Settings" SharedPreferences file.
 * On creation it walks the preference tree depth first and fills in the summary of each edit-text
 * preference. While the fragment is resumed, it listens for preference changes and refreshes the
 * summary of the changed item. Account and admin entries are shown masked, with an error mark in
 * the title when GlobeFunc.checkPassword rejects them. A custom adapter hides empty icon frames
 * and removes the start padding of category rows.
 */
package net.velvatec.puff;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "Puff Settings";

    private boolean debugMode;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        debugMode = GlobeFunc.getDevelopMode();
        // Name and mode are set before addPreferencesFromResource so that the inflated preferences
        // read and write this file.
        getPreferenceManager().setSharedPreferencesName("Settings");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        addPreferencesFromResource(R.xml.settings);
        // Only top-level items are visited here; pickPreferenceObject recurses into categories.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
            pickPreferenceObject(getPreferenceScreen().getPreference(i));

    }

    @Override
    @NonNull
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(@NonNull PreferenceViewHolder holder, int position) {
                // The default binding runs first, and the padding and icon changes are applied on
                // top of it.
                super.onBindViewHolder(holder, position);
                Preference preference = getItem(position);
                if (preference instanceof PreferenceCategory)
                    setZeroPaddingToLayoutChildren(holder.itemView);
                else {
                    // The frame may be absent from a row layout, hence the null check; it is
                    // hidden when the preference has no icon.
                    View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {
                        iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Recurses depth first. For a ViewGroup with at least one child it zeroes that group's own
     * start padding and keeps top, end and bottom. Leaf views and empty groups are left as they
     * are. From API 17 the relative setter is used so right-to-left layouts lose their start side.
     */
    private void setZeroPaddingToLayoutChildren(View view) {
        if (!(view instanceof ViewGroup))
            return;
        ViewGroup vg = (ViewGroup) view;
        int tweenCount = vg.getChildCount();
        for (int i = 0; i < tweenCount; i++) {
            View tweenChild = vg.getChildAt(i);
            setZeroPaddingToLayoutChildren(tweenChild);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                vg.setPaddingRelative(0, vg.getPaddingTop(), vg.getPaddingEnd(), vg.getPaddingBottom());
            else
                vg.setPadding(0, vg.getPaddingTop(), vg.getPaddingRight(), vg.getPaddingBottom());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen, and instanceof is then false,
        // so such keys are ignored.
        Preference preference = findPreference(key);
        if (preference instanceof EditTextPreference)
            showTitleAndSummary((EditTextPreference) preference, key);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes are tracked only while the
        // fragment is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void pickPreferenceObject(Preference preference) {
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
            for (int i = 0; i < preferenceCategory.getPreferenceCount(); i++)
                pickPreferenceObject(preferenceCategory.getPreference(i));
        } else
            initSummary(preference);
    }

    /**
     * For account and admin, an accepted value shows its first four characters and sixteen
     * asterisks. A rejected value adds the error string to the title and shows up to ten
     * characters plus ten asterisks. A null or empty value leaves title and summary unchanged. Any
     * other key shows its text as the summary.
     */
    private void showTitleAndSummary(EditTextPreference preference, String key) {
        if (key.equals("account") || key.equals("admin")) {
            String pass = preference.getText();
            if (pass != null && pass.length() > 0) {
                if (GlobeFunc.checkPassword(pass) != null) {  // password accepted
                    preference.setSummary(pass.substring(0, 4) + "****************");
                    if (key.equals("account"))
                        preference.setTitle(getString(R.string.account_title));
                    else
                        preference.setTitle(getString(R.string.admin_title));
                } else {
                    if (key.equals("account"))
                        preference.setTitle(getString(R.string.account_title) + " " + getString(R.string.error));
                    else
                        preference.setTitle(getString(R.string.admin_title) + " " + getString(R.string.error));
                    preference.setSummary((pass.length() >= 10 ? pass.substring(0, 10) : pass) + "**********");
                }
            }
        } else
            preference.setSummary(preference.getText());
    }

    private void initSummary(Preference p) {
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) p;
            String key = editTextPreference.getKey();
            // hosts_cached gets no initial summary unless develop mode is on.
            if (key.equals("hosts_cached") && !GlobeFunc.getDevelopMode())
                return;
            showTitleAndSummary(editTextPreference, key);
        }
    }



}
