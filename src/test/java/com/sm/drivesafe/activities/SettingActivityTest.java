/*
 * Runs the settings activity under Robolectric and checks what it shows and what it saves. start()
 * launches it with the same landscape extra the dashboard sends, then drains the main looper so
 * work posted during setup has run. One test checks that the speed-limit field's filter judges the
 * text an edit would leave. The other walks the switches, limit field and unit spinner, checks
 * which changes reach the "app_pref" preferences at once and which wait for the back tap, then
 * starts a new instance to see them shown again.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sm.drivesafe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, started as the dashboard starts it (landscape). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same "app_pref" file the activity reads and writes, so assertions see exactly what the
     * screen saved; mode 0 is private mode.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("app_pref", 0);

    private Activity start() {
        Intent intent = new Intent(app, SettingActivity.class)
                .putExtra("SCREEN_ORIENTATION", "SCREEN_ORIENTATION_LANDSCAPE");
        // setup() takes the activity through create, start and resume, so its views are bound
        // before any test touches them.
        Activity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Anything the activity posted to the main looper during setup runs here, before the first
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // The cast works for the EditText limit field as well, since EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the characters one by one, as a keyboard does, and returns the field's text. */
    private static String type(EditText field, String keys) {
        // Appending one character at a time puts each keystroke through the field's input filter
        // on its own, so a refused key is dropped while earlier keys stay; a single setText would
        // be judged as one whole edit.
        for (char c : keys.toCharArray()) field.getText().append(String.valueOf(c));
        return field.getText().toString();
    }

    /** An edit is judged by the text it leaves: before the end, or over a selection. */
    @Test
    public void limitEditsAreJudgedWhereTheyAreMade() {
        EditText limit = start().findViewById(R.id.tvSpeedLimitValue);
        // The field starts at "60"; inserting "1" at the front leaves "160", which is inside
        // 1..300 and so kept.
        limit.getText().insert(0, "1");
        assertEquals("160", limit.getText().toString());
        // Replacing all three characters with "8" leaves "8", also accepted, though the edit is
        // not at the end.
        limit.getText().replace(0, 3, "8");
        assertEquals("8", limit.getText().toString());
    }

    @Test
    public void switchesLimitAndUnitAreSavedAndShownAgain() {
        Activity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        CompoundButton sound = activity.findViewById(R.id.swSound);
        CompoundButton alarm = activity.findViewById(R.id.swSpeed);
        EditText limit = activity.findViewById(R.id.tvSpeedLimitValue);
        // A fresh preference file gives these defaults: sound on, alarm off, limit 60, unit km/h.
        assertTrue(sound.isChecked());
        assertFalse(alarm.isChecked());
        assertEquals("60", limit.getText().toString());
        assertEquals("km/h", text(activity, R.id.tvSpeedUnitValue));

        sound.performClick();
        // The switches write their preference on the click itself, without waiting for back.
        assertFalse(prefs.getBoolean("START_SOUND", true));
        alarm.performClick();
        assertTrue(prefs.getBoolean("SPEED_ALARM_SOUND", false));
        assertEquals("turning the alarm on saves the limit", 60, prefs.getInt("SPEED_LIMIT", -1));

        limit.setText("");
        // "0" is refused on its own, so the field stays empty.
        assertEquals("0 is refused", "", type(limit, "0"));
        // "3" and "30" are kept; "301" is over 300, so only the last key is dropped.
        assertEquals("301 is refused", "30", type(limit, "301"));
        limit.setText("");
        assertEquals("300", type(limit, "300"));
        limit.setText("");
        assertEquals("1", type(limit, "1"));
        // Typing "25" after "1" makes "125", which the back tap below saves.
        type(limit, "25");
        assertEquals("the limit is saved on back only", 60, prefs.getInt("SPEED_LIMIT", -1));

        Spinner unit = activity.findViewById(R.id.spinnerKm);
        unit.setSelection(1);
        // The spinner's selection callback arrives through the main looper, so the unit labels are
        // read only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mi/h", text(activity, R.id.tvSpeedUnitValue));
        assertEquals("mi/h", text(activity, R.id.tvKmSpeedLimit));

        activity.findViewById(R.id.ivBack).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // re-arms ButterKnife's click debouncer
        assertTrue(activity.isFinishing());
        // The back tap stores the 125 typed earlier together with the chosen unit.
        assertEquals(125, prefs.getInt("SPEED_LIMIT", -1));
        assertEquals("mi/h", prefs.getString("SPEED_UNIT", null));

        // A new instance reads everything back from the preferences written above.
        Activity again = start();
        assertFalse(((CompoundButton) again.findViewById(R.id.swSound)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.swSpeed)).isChecked());
        assertEquals("125", text(again, R.id.tvSpeedLimitValue));
        // Position 1 of the spinner is the "mi/h" entry chosen earlier.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerKm)).getSelectedItemPosition());
        assertEquals("mi/h", text(again, R.id.tvSpeedUnitValue));
    }
}
