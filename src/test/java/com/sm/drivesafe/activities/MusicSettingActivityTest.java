/*
 * Checks the screen that picks the music player. The receiver helper registers fake media-button
 * receivers with the package manager shadow before the activity is built. The rows helper reads
 * each list row's name and radio state. The test then walks through choosing, saving,
 * broadcasting, reopening and leaving through the toolbar. The choice is stored as JSON under the
 * music_player preference, which a second activity instance reads back.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.storage.AppPref;
import com.sm.drivesafe.Lists;
import com.sm.drivesafe.R;
import com.sm.drivesafe.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The music app chooser, started as the dashboard starts it. */
@RunWith(RobolectricTestRunner.class)
public class MusicSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void receiver(String pkg, String label) {
        // Registers a ResolveInfo for ACTION_MEDIA_BUTTON with a fixed label and a receiver class
        // named after the package plus .MediaReceiver. It also gives the package an application
        // icon.
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".MediaReceiver";
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), info);
    }

    private static Activity start() {
        Activity activity = Robolectric.buildActivity(MusicSettingActivity.class).setup().get();
        // Idling after setup lets any work posted on the main looper finish before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rlList);
        return Lists.row(rv, position);
    }

    /** Each row as its name, with " *" when its radio button is checked. */
    private static List<String> rows(Activity activity) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = activity.findViewById(R.id.rlList);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(activity, i);
            out.add(((TextView) row.findViewById(R.id.tvAppName)).getText()
                    + (((RadioButton) row.findViewById(R.id.rbApps)).isChecked() ? " *" : ""));
        }
        return out;
    }

    @Test
    public void listsMediaReceiversAndSavesAndBroadcastsTheChoice() throws Exception {
        receiver("com.spotify.music", "Spotify");
        receiver("com.google.android.youtube", "YouTube");
        receiver("com.acme.player", "Acme Player");
        receiver("com.android.chrome", "Chrome");
        Activity activity = start();

        Toolbar toolbar = activity.findViewById(R.id.tbMain);
        assertNotNull("toolbar shows back", toolbar.getNavigationIcon());
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Of the four registered receivers, only the first and third are listed, in the order they
        // were registered.
        assertEquals(List.of("Spotify", "Acme Player"), rows(activity));

        row(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Spotify", "Acme Player *"), rows(activity));
        // The saved JSON holds the label under app, the package under pkg and the receiver class
        // under name.
        JSONObject saved = new JSONObject(AppPref.getInstance(app).getValue("music_player", ""));
        assertEquals("Acme Player", saved.getString("app"));
        assertEquals("com.acme.player", saved.getString("pkg"));
        assertEquals("com.acme.player.MediaReceiver", saved.getString("name"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so any earlier broadcasts from the screen do not
        // affect the result.
        assertEquals(Constants.musicPlayerChangedAction, sent.get(sent.size() - 1).getAction());

        // Choosing another row must uncheck the first one and overwrite the saved package.
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one choice at a time", List.of("Spotify *", "Acme Player"), rows(activity));
        assertEquals("com.spotify.music", new JSONObject(AppPref.getInstance(app).getValue("music_player", "")).getString("pkg"));

        // A fresh instance reads the preference back and shows the saved row as checked.
        Activity again = start();
        assertEquals("the saved choice shows", List.of("Spotify *", "Acme Player"), rows(again));
        Toolbar bar2 = again.findViewById(R.id.tbMain);
        // The toolbar's navigation button is an ImageButton child, so clicking every such child
        // taps back.
        for (int i = 0; i < bar2.getChildCount(); i++) {
            if (bar2.getChildAt(i) instanceof ImageButton) bar2.getChildAt(i).performClick();
        }
        assertTrue("toolbar back leaves", again.isFinishing());
    }
}
