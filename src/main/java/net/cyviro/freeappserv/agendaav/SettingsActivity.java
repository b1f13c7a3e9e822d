package net.cyviro.freeappserv.agendaav;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It shows R.xml.settings: "pref_dias_a_mostrar", read by MainActivity, and
 * "enlace_completo", read by StreamsIDsActivity.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
