/*
 * Checks the settings, consent and legal screens against the shared preferences, the system
 * setting and the policy flag they write. Small helpers build the settings activity and fetch its
 * fragment, drain the main looper, and tap preference rows or link spans as a user would, so each
 * test goes through the screens' own click paths. The consent tests chain screens together: each
 * tapped link leaves an intent in the application's started-activity queue, nextStarted pops that
 * intent, and the next screen is built from it. Values stored by one step are what a later screen
 * reads back, so the steps must run in order.
 */
package com.ralsadex.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.ota.service.AppUpdateService;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.widget.SwitchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, consent and legal screens and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsConsentTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Each call builds a new activity, so the fragment it returns has loaded the stored values
     * afresh. The fragment is looked up in the content container once setup has run.
     */
    SettingsFragment openSettings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Runs work posted to the main looper, such as broadcasts and preference change handling,
     * before the test looks at their effects.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a preference row in the fragment's list, as a finger would. */
    static void tapPreference(android.preference.PreferenceFragment f, Preference p) {
        // The row is matched by identity against the adapter's items, and performItemClick
        // receives that position as both the position and the id. If no row holds the preference,
        // for example because it is not on the screen, an AssertionError is thrown.
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == p) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + p.getKey());
    }

    static void tapLink(TextView view, String text) {
        // The view's text must be Spanned. A span counts only when the text it covers equals the
        // whole given text, and only the first such span is clicked.
        Spanned s = (Spanned) view.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + text + " in " + s);
    }

    /**
     * Takes the oldest unread started intent, so each call moves on to the next activity started.
     */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsShowStoredValuesStoreChangesAndReschedule() throws Exception {
        // The entries and values arrays are read in parallel: storing values[2] should make the
        // summary show entries[2].
        String[] entries = app.getResources().getStringArray(R.array.auto_update_apps_entries);
        String[] values = app.getResources().getStringArray(R.array.auto_update_apps_values);
        // commit writes synchronously, so the values are in place before the fragment reads them.
        prefs.edit().putString("auto_update_apps", values[2]).putBoolean("auto_download_on_wifi", false)
                .putBoolean("new_notification", false).commit();
        SettingsFragment f = openSettings();
        assertFalse(f.autoDownloadOnWifiPreference.isChecked());
        assertEquals(entries[2], f.autoUpdateAppsPreference.getSummary());
        assertFalse(f.newNotificationPreference.isChecked());

        // The stored false is flipped to true by tapping the row.
        tapPreference(f, f.autoDownloadOnWifiPreference);
        assertTrue(OtaUtils.isAutoDownloadOnWifi(app));
        // A new app-update choice is stored and its AUTO_UPDATE broadcast starts the app update run.
        f.autoUpdateAppsPreference.setValue(values[1]);
        idle();
        assertEquals(values[1], prefs.getString("auto_update_apps", null));
        assertEquals(entries[1], f.autoUpdateAppsPreference.getSummary());
        // After idling, the broadcast's service start is expected to be the next started service
        // and to name AppUpdateService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), started.getComponent().getClassName());
        tapPreference(f, f.newNotificationPreference);
        assertTrue(prefs.getBoolean("new_notification", false));
        // A new settings screen must read back the true stored by the tap above.
        assertTrue(openSettings().autoDownloadOnWifiPreference.isChecked());
    }

    @Test
    public void freshSettingsShowTheDefaultsAndKeepChecksOn() {
        // The interval is set to 0 before the screen opens; the screen is expected to raise it to
        // 86400 seconds, which is 24 * 60 * 60.
        OtaUtils.setAutoCheckInterval(app, 0);
        SettingsFragment f = openSettings();
        assertEquals(app.getResources().getBoolean(R.bool.def_jrdfota_is_auto_download_on_wifi),
                f.autoDownloadOnWifiPreference.isChecked());
        assertEquals(app.getString(R.string.def_jrdfota_auto_update_type), f.autoUpdateAppsPreference.getValue());
        assertTrue(f.newNotificationPreference.isChecked());
        // Automatic checks cannot be left off: the screen puts the interval back to one day.
        assertEquals(24 * 60 * 60, OtaUtils.getAutoCheckInterval(app));
        // The automatic check preference is not on the screen at all, so findPreference returns
        // null.
        assertEquals(null, f.findPreference("auto_check_update"));
    }

    @Test
    public void consentStoresChoicesAndLinksToTheLegalTexts() {
        // Leaving without agreeing stores nothing: the key is absent, not merely false.
        Robolectric.buildActivity(ConsentActivity.class).setup().pause().stop(); // left without agreeing
        assertFalse(prefs.contains("hawkeye_enable"));
        // The controller is kept so this same activity can be paused and stopped after agreeing,
        // which is when the choices are expected to be saved.
        org.robolectric.android.controller.ActivityController<ConsentActivity> c =
                Robolectric.buildActivity(ConsentActivity.class).setup();
        Activity consent = c.get();
        CheckBox location = consent.findViewById(R.id.share_location_checkbox);
        // The location box starts checked, and one click clears it, so share_location_enable is
        // stored as false below.
        assertTrue(location.isChecked());
        location.performClick();
        TextView rules = consent.findViewById(R.id.rule_information);
        tapLink(rules, app.getString(R.string.terms_of_use));
        // The terms intent is kept, because the terms screen is built from it further down.
        Intent terms = nextStarted();
        assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        tapLink(rules, app.getString(R.string.privacy_policy));
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        consent.findViewById(R.id.btn_agree).performClick();
        assertTrue(consent.isFinishing());
        c.pause().stop();
        assertTrue(prefs.getBoolean("hawkeye_enable", false));
        assertFalse(prefs.getBoolean("share_location_enable", true));
        assertTrue(OtaUtils.isHawkeyeEnabled(app));
        // The hawkeye flag is checked in the preferences, the system setting and the policy file.
        assertTrue(OtaUtils.readPolicyFlag(OtaUtils.getPolicyFile(), "hawkeye_enable"));

        // The terms text links on to the privacy policy, which opens with its text.
        Activity t = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();
        tapLink(t.findViewById(R.id.terms_and_conditions_text), app.getString(R.string.terms_and_conditions_label));
        Intent privacy = nextStarted();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        assertTrue(((TextView) p.findViewById(R.id.text_privacy_policy)).getText().length() > 0);

        // Informed consent shows the stored choices; the switch bar and the box change them.
        Activity informed = Robolectric.buildActivity(InformedConsentActivity.class).setup().get();
        CheckBox cb = informed.findViewById(R.id.cb_location);
        // The unchecked box reflects the false that the consent screen stored.
        assertFalse(cb.isChecked());
        assertTrue(cb.isEnabled());
        cb.performClick();
        assertTrue(prefs.getBoolean("share_location_enable", false));
        SwitchBar bar = informed.findViewById(R.id.hawkeye_switch_bar);
        // Clicking the bar's second child turns the feature off. That disables the location box
        // and clears the flag in both the system setting and the preferences.
        bar.getChildAt(1).performClick();
        assertFalse(cb.isEnabled());
        assertFalse(OtaUtils.isHawkeyeEnabled(app));
        assertFalse(prefs.getBoolean("hawkeye_enable", true));
        tapLink(informed.findViewById(R.id.informed_consent_info_description),
                app.getString(R.string.title_data_privacy_policy));
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A new screen reads back the true from the box click, but keeps the box disabled while
        // the feature is off.
        Activity again = Robolectric.buildActivity(InformedConsentActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_location)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_location)).isEnabled());
    }

    @Test
    public void consentIsAskedOnlyUntilAChoiceIsStored() {
        // The activity is built without setup, so no lifecycle runs. checkPolicyAsync(true)
        // returns whether the consent screen would be asked.
        SystemUpdatesActivity main = Robolectric.buildActivity(SystemUpdatesActivity.class).get();
        // Without the diagnostics app nothing is asked.
        assertFalse(main.checkPolicyAsync(true));
        // Adding this package to the shadow package manager makes the diagnostics app present. Its
        // flags are 0 here, so it is not a system app.
        PackageInfo diag = new PackageInfo();
        diag.packageName = "com.tct.diagnostics";
        diag.applicationInfo = new ApplicationInfo();
        diag.applicationInfo.packageName = diag.packageName;
        shadowOf(app.getPackageManager()).installPackage(diag);
        assertTrue(main.checkPolicyAsync(true));
        // The system setting keeps the screen away, even with no preference.
        OtaUtils.setHawkeyeEnabled(app, false);
        assertFalse(main.checkPolicyAsync(true));
        // Writing null clears the system setting, and the question is asked again.
        Settings.System.putString(app.getContentResolver(), "hawkeye_enable", null);
        assertTrue(main.checkPolicyAsync(true));
        // A preinstalled diagnostics app means no consent screen.
        diag.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(diag);
        assertFalse(main.checkPolicyAsync(true));
        // A stored preference alone is enough, and it is applied to the system setting (last: an
        // earlier screen's consent check, still running, would apply it too).
        diag.applicationInfo.flags = 0;
        shadowOf(app.getPackageManager()).installPackage(diag);
        // A stored preference of true turns the question off, and the check copies the value into
        // the system setting.
        prefs.edit().putBoolean("hawkeye_enable", true).commit();
        assertFalse(main.checkPolicyAsync(true));
        assertTrue(OtaUtils.isHawkeyeEnabled(app));
    }
}
