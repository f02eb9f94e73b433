/*
 * Exercises the file manager screen over the device's shared storage. Each test writes real files
 * under the storage root and starts the activity. It then reads the RecyclerView rows as text and
 * taps them by name. A file tap leads to a view intent, which the test unwraps and checks. A
 * folder tap or Back starts a new load, which reload waits for by watching the progress bar go
 * from visible to gone. The shared field activity is set by start and read by every helper, so
 * start must run first.
 */
package com.sm.drivesafe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.sm.drivesafe.Lists;
import com.sm.drivesafe.R;
import com.sm.drivesafe.RxInStep;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The file manager over shared storage, started as the dashboard starts it. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
    @Rule
    public final RxInStep rxInStep = new RxInStep();

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** Shared storage: the folder holding Android/data/<package> of the app's external files. */
    private File storageRoot() {
        // Walks up from the app's external files folder until it reaches a folder named Android,
        // so the path must contain such a folder. Its parent is the folder the screen opens on, as
        // the first test's title check shows.
        File dir = app.getExternalFilesDir(null);
        while (!dir.getName().equals("Android")) dir = dir.getParentFile();
        return dir.getParentFile();
    }

    private static File file(File dir, String name, String text) throws Exception {
        // Missing folders are created first, so a test can put a file in a folder that does not
        // exist yet. Files.write replaces any earlier content, and an empty text gives a zero-byte
        // file.
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** Delivers the load (its progress bar hides once the list is set). */
    private void waitLoaded() {
        // The GONE check only proves that a load finished if the bar was visible before the looper
        // ran; reload makes sure of that by showing the bar first.
        View progress = activity.findViewById(R.id.pbProgress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the list did not load", View.GONE, progress.getVisibility());
    }

    private void reload(Runnable step) {
        // Showing the bar before the step means a GONE bar afterwards can only come from the load
        // this step starts, not from the one before it.
        activity.findViewById(R.id.pbProgress).setVisibility(View.VISIBLE);
        step.run();
        waitLoaded();
    }

    private View row(int position) {
        RecyclerView rv = activity.findViewById(R.id.rvPathSelection);
        return Lists.row(rv, position);
    }

    /** Each row as its name, with " (count)" for rows that show an item count. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        RecyclerView rv = activity.findViewById(R.id.rvPathSelection);
        // A folder row reads as "music (2 items, )" and a file row as a bare "A.txt", because the
        // file row's count view is not visible.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(i);
            TextView count = row.findViewById(R.id.tvFileCounts);
            out.add(((TextView) row.findViewById(R.id.tvFileName)).getText()
                    + (count.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : ""));
        }
        return out;
    }

    private void tap(String name) {
        List<String> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            // Matching either the bare name or the name followed by " (" lets callers tap a folder
            // without knowing its count. The first matching row wins, and a missing name fails
            // with the whole listing in the message.
            if (rows.get(i).equals(name) || rows.get(i).startsWith(name + " (")) {
                row(i).findViewById(R.id.clMain).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed in " + rows);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private void start() {
        activity = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(app, FileManagerActivity.class)).setup().get();
        waitLoaded();
    }

    private Intent viewer(Intent started) {
        assertNotNull("nothing opened", started);
        // The activity may start a chooser; in that case its wrapped EXTRA_INTENT is the view
        // intent the assertions need, and otherwise the started intent itself is checked.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : started;
    }

    private static void assertSharedAs(String type, Intent view) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // A content URI under the app's provider authority, together with the read-grant flag, is
        // what lets another app open the file.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.sm.drivesafe.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void listsFoldersFirstOpensFoldersAndFilesAndBackGoesUp() throws Exception {
        File root = storageRoot();
        File music = new File(root, "music");
        file(music, "song.txt", "la");
        file(music, "Notes.pdf", "%PDF");
        new File(root, "Empty").mkdirs();
        file(root, "b.txt", "b");
        file(root, "A.txt", "a");
        file(root, "zero.txt", "");
        file(root, ".hidden", "h");
        start();

        // Folders come before files, and each group is sorted without regard to case, so A.txt
        // comes before b.txt and Empty before music. The dot file and the zero-byte zero.txt are
        // not listed, while the empty folder is still shown with a count of 0.
        List<String> top = List.of("Android (1 items, )", "Empty (0 items, )", "music (2 items, )", "A.txt", "b.txt");
        assertEquals(root.getAbsolutePath(), title());
        assertEquals(top, rows());

        // Opening a folder starts a new load, so it goes through reload; the title then switches
        // to the folder's absolute path.
        reload(() -> tap("music"));
        assertEquals(music.getAbsolutePath(), title());
        assertEquals(List.of("Notes.pdf", "song.txt"), rows());

        // A file tap starts an activity rather than a load, so no reload is needed; the URI path
        // keeps both the folder and the file name.
        tap("Notes.pdf");
        Intent view = viewer(shadowOf(activity).getNextStartedActivity());
        assertSharedAs("application/pdf", view);
        assertTrue(view.getData().getPath().endsWith("/music/Notes.pdf"));

        // Back from the subfolder loads the parent again and must give the same listing as at the
        // start.
        reload(() -> activity.findViewById(R.id.ivBack).performClick());
        assertEquals(root.getAbsolutePath(), title());
        assertEquals(top, rows());
    }

    @Test
    public void fileTapOpensTheViewerOfItsType() throws Exception {
        File root = storageRoot();
        file(root, "photo.png", "png");
        file(root, "tune.mp3", "mp3");
        file(root, "setup.apk", "apk");
        file(root, "clip.mp4", "v");
        file(root, "book.xlsx", "x");
        file(root, "deck.ppt", "p");
        file(root, "letter.docx", "d");
        start();

        // Each call to getNextStartedActivity takes one started intent, so every tap is checked
        // before the next one.
        tap("photo.png");
        assertSharedAs("image/*", viewer(shadowOf(activity).getNextStartedActivity()));
        tap("tune.mp3");
        assertSharedAs("audio/*", viewer(shadowOf(activity).getNextStartedActivity()));
        tap("clip.mp4");
        assertSharedAs("video/*", viewer(shadowOf(activity).getNextStartedActivity()));
        tap("book.xlsx");
        assertSharedAs("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                viewer(shadowOf(activity).getNextStartedActivity()));
        tap("deck.ppt");
        assertSharedAs("application/vnd.ms-powerpoint", viewer(shadowOf(activity).getNextStartedActivity()));
        tap("letter.docx");
        assertSharedAs("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                viewer(shadowOf(activity).getNextStartedActivity()));
        // The apk case starts nothing and shows the apk_not_found toast instead.
        tap("setup.apk");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.apk_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void belowApi24AnImageOpensByItsFileUri() throws Exception {
        File photo = file(storageRoot(), "photo.png", "png");
        start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to M only around the tap and is restored in finally, so later code
        // sees the real level even if the tap throws. Below API 24 the intent carries a plain file
        // URI rather than a provider URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            tap("photo.png");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Uri.fromFile(photo), viewer(shadowOf(activity).getNextStartedActivity()).getData());
    }

    @Test
    public void theShownListChangesOnlyWhenALoadIsDelivered() throws Exception {
        File root = storageRoot();
        file(new File(root, "music"), "song.txt", "la");
        file(root, "A.txt", "a");
        start();
        List<String> top = rows();

        // There is no idle after the tap, so the adapter must still hold the old rows until
        // waitLoaded runs the looper.
        tap("music");
        assertEquals("the list changed before the adapter was told", top, rows());
        waitLoaded();
        assertEquals(List.of("song.txt"), rows());
    }

    @Test
    public void aRecycledRowKeepsItsFolderIconWhenAPhotoLoadEnds() throws Exception {
        file(storageRoot(), "photo.png", "png");
        start();
        RecyclerView rv = activity.findViewById(R.id.rvPathSelection);
        // Row 0 is the Android folder and row 1 is the photo, whose icon may still be loading
        // through Glide.
        ImageView icon = row(1).findViewById(R.id.ivFolderImage);
        // Binding row 1's holder to position 0 reuses the photo's view for the folder while the
        // photo's image request may still be in flight.
        rv.getAdapter().onBindViewHolder(rv.findViewHolderForAdapterPosition(1), 0); // now the Android folder
        // Polls up to 500 times, 10 ms apart (about 5 seconds), while the request Glide tagged on
        // the view is still running, so that its end is delivered before the icon is checked.
        for (int i = 0; i < 500 && icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null
                && ((Request) icon.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The folder icon must still be there after the photo load ends.
        assertEquals(R.drawable.ic_folder, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
