/*
 * Lists apps that have a receiver for media-button broadcasts, minus a fixed set of packages, and
 * lets the user pick one as the music player. onCreate runs initialize, which builds appList,
 * marks the entry saved in AppPref under "music_player" and attaches a MusicAdapter. Checking an
 * item selects only that entry, saves its name, package and class name as JSON under the same key
 * and sends a Constants.musicPlayerChangedAction broadcast. The base class takes the layout from
 * getLayoutResId and this activity as its refresh callback.
 */
package com.sm.drivesafe.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.common.module.storage.AppPref;
import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;
import com.sm.drivesafe.adapter.MusicAdapter;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.model.AppItem;
import com.sm.drivesafe.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicSettingActivity extends ConsentActivityBase implements Refreshable {
    @BindView(R.id.ivAppCenter)
    AppCompatImageView ivAppCenter;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivInApp)
    AppCompatImageView ivInApp;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.rlList)
    CustomRecyclerView rlList;
    MusicAdapter adapter;
    AppItem selectedApp = new AppItem();
    private ArrayList<AppItem> appList = new ArrayList<>();
    /**
     * Hidden from the list even when they receive media-button broadcasts; isExcludedPackage
     * compares them case-insensitively.
     */
    private String[] excludedPackages = {"com.android.mms", "com.android.chrome", "com.google.android.apps.docs", "com.google.android.apps.youtube.music", "com.google.android.youtube"};

    private boolean isExcludedPackage(String packageName) {
        for (int i = 0; i < this.excludedPackages.length; i++) {
            if (packageName.equalsIgnoreCase(this.excludedPackages[i])) {
                return true;
            }
        }
        return false;
    }

    private void initialize() {
        setFullScreenUi();
        this.tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
        // One entry is made per resolved receiver, so a package with several media-button
        // receivers appears once per receiver, each titled with its own class name.
        List<ResolveInfo> receiversList = getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0);
        setupToolbar();

        for (int i = 0; i < receiversList.size(); i++) {
            ResolveInfo info = receiversList.get(i);
            AppItem item = new AppItem();
            if (!isExcludedPackage(info.activityInfo.packageName)) {
                item.setName(info.loadLabel(getPackageManager()).toString());
                item.setPackageName(info.activityInfo.packageName);
                item.setTitle(info.activityInfo.name);
                appList.add(item);
            }
        }
        // The saved selection is marked before the adapter is created so the first bind already
        // shows it.
        markSavedSelection();
        setupAdapter();
    }

    /**
     * Marks every entry whose package equals the saved one; nothing is marked when no selection is
     * saved or the saved package is not in the list.
     */
    private void markSavedSelection() {
        loadSavedSelection();
        if (!TextUtils.isEmpty(this.selectedApp.getPackageName())) {
            for (AppItem app : appList) {
                if (app.getPackageName().equals(this.selectedApp.getPackageName())) {
                    app.setSelected(true);
                }

            }
        }
    }

    private void setupAdapter() {
        // Keeps at most one entry selected: clears all, selects the checked index, redraws, then
        // persists. A JSONException skips saving and the broadcast, though the on-screen selection
        // has already changed.
        adapter = new MusicAdapter(this, appList) {
            @Override
            public void onItemChecked(int index) {
                for (AppItem item : appList) {
                    item.setSelected(false);
                }
                appList.get(index).setSelected(true);
                adapter.notifyDataSetChanged();
                try {
                    AppItem item = appList.get(index);
                    JSONObject object = new JSONObject();
                    object.put("app", item.getName());
                    object.put("pkg", item.getPackageName());
                    object.put("name", item.getTitle());
                    AppPref.getInstance(MusicSettingActivity.this).setValue("music_player", object.toString());
                    broadcastMusicChange();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        rlList.setAdapter(adapter);
    }

    private void loadSavedSelection() {
        // Reads the JSON written by onItemChecked; an empty value leaves selectedApp as
        // constructed, and a missing key stops the copy there, e.g. no "pkg" leaves only the title
        // set.
        String jsonString = AppPref.getInstance(this.getApplicationContext()).getValue("music_player", "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject object = new JSONObject(jsonString);
                this.selectedApp.setTitle(object.getString("name"));
                this.selectedApp.setPackageName(object.getString("pkg"));
                this.selectedApp.setName(object.getString("app"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void broadcastMusicChange() {
        sendBroadcast(new Intent(Constants.musicPlayerChangedAction));
    }

    private void setupToolbar() {
        tbMain.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(tbMain);
        tvToolbarTitle.setText(getString(R.string.music_control));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_music_setting;
    }

    @Override
    protected Refreshable getConsentCallback() {
        return this;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onBackPressed() {
        // When opened with the "main" extra, back first starts the dashboard.
        if (getIntent().hasExtra("main")) {
            startActivity(new Intent(this, CarLauncherActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button takes the same back handling, with the "main" extra check above.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
