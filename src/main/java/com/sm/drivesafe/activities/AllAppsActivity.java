/*
 * Lists the device's launchable apps and, depending on the "open" or "select" mode passed in the
 * intent, either launches a tapped app or lets the user pick up to four apps and save them to the
 * database. Loading runs off the UI thread: loadApp subscribes to createAppSource, which runs
 * loadLaunchableApps on a new thread, and the result comes back on the UI thread into appList, the
 * list the adapter was given in setupAdapter. selectedCount is shared by the loader, which counts
 * stored apps, and by toggleSelection, which moves it as the user taps, and it decides when the
 * select button shows. initialize sets appType before the load starts, since loadLaunchableApps
 * reads it.
 */
package com.sm.drivesafe.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;
import com.sm.drivesafe.adapter.SelectedAppsAdapter;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.SelectedApp;
import com.sm.drivesafe.utils.AppUtils;
import com.sm.drivesafe.utils.log.Logger;
import com.sm.drivesafe.utils.rx.AndroidSchedulerProvider;
import com.sm.drivesafe.utils.rx.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllAppsActivity extends ConsentActivityBase implements SelectedAppsAdapter.AppListener, Refreshable {
    @BindView(R.id.rvAllApps)
    CustomRecyclerView rvAllApps;
    @BindView(R.id.ivSelectApp)
    AppCompatTextView ivSelectApp;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.pbProgress)
    ProgressBar pbProgress;
    SelectedAppsAdapter adapter;
    /**
     * Shared with the adapter from setupAdapter; onNext clears and refills this same instance
     * rather than replacing it.
     */
    ArrayList<SelectedApp> appList = new ArrayList<>();
    CarLauncherDatabase database;
    PackageManager packageManager;
    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;
    /**
     * Either "open" (a tap launches) or "select" (a tap toggles); the "open" default stays only
     * when getIntent() returns null, as initialize otherwise overwrites it with the extra.
     */
    String appType = "open";
    /**
     * Raised on the loader thread for each stored app, then moved by taps on the UI thread, and
     * clamped to zero on deselect.
     */
    private int selectedCount = 0;
    private boolean noSelection = true;
    private String logTag = "AllAppsActivity";
    /**
     * Kept so a new toast can cancel the previous one instead of queuing behind it.
     */
    private Toast toast;
    private CompositeDisposable disposables;
    private SchedulerProvider schedulerProvider;

    /**
     * subscribeOn runs the source on a new thread and observeOn delivers to the observer on the UI
     * scheduler; initialize adds the returned Disposable to disposables.
     */
    private Disposable loadApp() {
        return Observable.create(createAppSource())
                .observeOn(schedulerProvider.ui())
                .subscribeOn(Schedulers.newThread())
                .subscribeWith(new DisposableObserver<ArrayList<SelectedApp>>() {
                    @Override
                    public void onComplete() {
                        // Also reached after a failed load, since createAppSource turns exceptions
                        // into onComplete without onNext; the progress bar hides and the list
                        // stays empty.
                        if(pbProgress != null) pbProgress.setVisibility(View.GONE);
                        Logger.log(logTag, "onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.log(logTag, "onError");
                    }

                    @Override
                    public void onNext(ArrayList<SelectedApp> value) {
                        // Views are null after unbind, so the list is only refreshed while the
                        // layout is bound. The loaded apps reach the adapter's list here, on the UI
                        // thread.
                        if(pbProgress != null) {
                            pbProgress.setVisibility(View.GONE);
                            appList.clear();
                            appList.addAll(value);
                            refreshList();
                        }
                    }
                });
    }

    /**
     * All items selected shows the button, one short of all hides it, and a count strictly between
     * zero and all sets it INVISIBLE in "open" mode and VISIBLE otherwise. With 10 apps shown and
     * 3 stored in "select" mode, 3 is neither 10 nor 9, so the middle rule makes the button
     * VISIBLE. The adapter then gets appList and the empty-state text.
     */
    private void refreshList() {
        if (selectedCount == adapter.getItemCount())
            showSelectButton();
        else if (selectedCount == appList.size() - 1)
            hideSelectButtonOnUiThread();
        if(selectedCount > 0 && selectedCount < adapter.getItemCount()) {
            noSelection = false;
            if(appType.equalsIgnoreCase("open"))
                ivSelectApp.setVisibility(View.INVISIBLE);
            else ivSelectApp.setVisibility(View.VISIBLE);
        }
        if(adapter != null) {
            rvAllApps.setEmptyData(getString(R.string.selectd_all_app), false);
            adapter.setApps(appList);
        }
    }

    /**
     * The observer sees either one list followed by completion, or completion alone when loading
     * throws.
     */
    private ObservableOnSubscribe<ArrayList<SelectedApp>> createAppSource() {
        return emitter -> {
            try {
                // The apps are built in a new list, as appList is the list the adapter shows.
                ArrayList<SelectedApp> apps = new ArrayList<>();
                loadLaunchableApps(apps);
                emitter.onNext(apps);
                emitter.onComplete();
            } catch(Exception e) {
                e.printStackTrace();
                emitter.onComplete();
            }
        };
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_all_app;
    }

    @Override
    public void onAppToggle(SelectedApp data, int position) {
        // Posted because toggleSelection changes views and selectedCount, which belong to the UI
        // thread.
        runOnUiThread(() -> toggleSelection(data, position));
    }

    /**
     * Deselecting the last app (count reaching 0 or below) resets the count to 0, leaves adapter
     * select mode and hides the button. After either branch the button rules from refreshList are
     * applied again and only the tapped row is redrawn.
     */
    private void toggleSelection(SelectedApp data, int position) {
        if (appType.equalsIgnoreCase("select")) {
            if (data.isSelected()) {
                data.setSelected(false);
                selectedCount--;

                if (selectedCount == 0 || selectedCount < 0) {
                    selectedCount = 0;
                    adapter.selectMode = false;
                    adapter.selectAll();
                    hideSelectButtonOnUiThread();
                    noSelection = true;
                    ivSelectApp.setVisibility(View.GONE);
                }
            } else {
                // With selectedCount at 4 a fifth tap leaves the app unselected and only shows the
                // toast; deselecting still works.
                if (selectedCount >= 4) {
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(this, getString(R.string.you_select_max_app), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    data.setSelected(true);
                    selectedCount++;

                    if (selectedCount == adapter.getItemCount()) showSelectButton();
                    noSelection = false;
                    ivSelectApp.setVisibility(View.VISIBLE);
                }
            }

            if (selectedCount == adapter.getItemCount()) showSelectButton();
            else if (selectedCount == appList.size() - 1) hideSelectButtonOnUiThread();

            if(selectedCount > 0 && selectedCount < adapter.getItemCount()) {
                noSelection = false;
                ivSelectApp.setVisibility(View.VISIBLE);
            }

            adapter.refreshItem(position);
        } else {
            launchApp(data.getAppPackage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before the window's content is set, so these calls
        // precede super.onCreate; initialize uses the @BindView fields and so runs after it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        initialize();
    }

    private void initialize() {
        setFullScreenUi();
        setupToolbarTitle();
        if(getIntent() != null)  appType = getIntent().getStringExtra(getString(R.string.app_type));
        database = CarLauncherDatabase.getInstance(this);
        disposables = new CompositeDisposable();
        schedulerProvider = new AndroidSchedulerProvider();
        // The adapter must exist before loadApp starts, because onNext reaches it through
        // refreshList.
        setupAdapter();
        disposables.add(loadApp());
    }

    /**
     * A package with no launch intent and an activity that fails to start both end in the "app not
     * found" toast; NEW_TASK starts the app in its own task.
     */
    protected void launchApp(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null)
            showLongToast(getString(R.string.app_not_found), true);
        else {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                showLongToast(getString(R.string.app_not_found), true);
            }
        }
    }

    @Override
    protected Refreshable getConsentCallback() {
        return this;
    }

    /**
     * Builds apps with stored apps first, in package manager order, followed by the other
     * launchable apps sorted by name. Stored apps start selected only in "select" mode, and each
     * one found raises selectedCount.
     */
    public void loadLaunchableApps(ArrayList<SelectedApp> apps) {
        packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        ArrayList<SelectedApp> filterAppList = new ArrayList<>();
        // One entry is made per launcher activity, so a package with several launcher activities
        // is listed, and if stored counted, several times.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            PackageInfo packageInfo = null;
            try {
                // The PackageInfo serves only as a presence check: a package the manager cannot
                // resolve is skipped.
                packageInfo = getPackageManager().getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException namEx) {
                namEx.printStackTrace();
            }
            if (packageInfo == null) continue;
            String packageName = resolveInfo.activityInfo.packageName;
            boolean isStored = false;
            SelectedApp storedApp = database.getCarLauncherDao().getSelectedAppByPackage(packageName);
            String appName = resolveInfo.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            SelectedApp app = new SelectedApp();
            app.setAppName(appName);
            app.setAppPackage(packageName);
            if (storedApp != null) {
                if(appType.equalsIgnoreCase("open")) app.setSelected(false);
                else app.setSelected(true);
                apps.add(app);
                selectedCount++;
                isStored = true;
            }
            else app.setSelected(false);
            // This app's own package is left out only when not stored.
            if (!packageName.equalsIgnoreCase(getPackageName()) && !isStored)
                filterAppList.add(app);
        }
        Collections.sort(filterAppList, AppUtils.recordNameComparator);
        apps.addAll(filterAppList);
    }

    /**
     * Posts the change to the UI thread; showSelectButton changes the view directly, so its
     * callers must already be on the UI thread.
     */
    public void hideSelectButtonOnUiThread() {
        runOnUiThread(() -> hideSelectButton());
    }

    public void showSelectButton() {
        ivSelectApp.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Disposed first so onNext cannot refresh the list after the activity is torn down.
        disposables.dispose();
        super.onDestroy();
    }

    private void setupAdapter() {
        adapter = new SelectedAppsAdapter(this, appList, this);
        if (rvAllApps != null) {
            rvAllApps.setAdapter(adapter);
            rvAllApps.setEmptyView(llEmptyViewMain);
            rvAllApps.setEmptyData("", false);
        }
    }

    @OnClick({R.id.ivBack, R.id.ivSelectApp})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivSelectApp:
                confirmSelection();
                break;
        }
    }

    private void setupToolbarTitle() {
        tvToolbarTitle.setText(getString(R.string.all_apps));
    }

    /**
     * With nothing selected it toasts and hides the button. Otherwise every stored app is deleted
     * before the adapter saves the current selection, so the saved set replaces the old one
     * instead of adding to it; RESULT_OK is set before onBackPressed finishes the activity so the
     * caller receives it.
     */
    private void confirmSelection() {
        if (selectedCount < 1) {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(this, getString(R.string.please_select_apps), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            ivSelectApp.setVisibility(View.GONE);
        } else {
            clearStoredApps();
            noSelection = true;
            ivSelectApp.setVisibility(View.VISIBLE);
            adapter.saveSelectedApps();
            setResult(RESULT_OK, new Intent());
            onBackPressed();
        }
    }

    /**
     * Deletes the stored apps one at a time by id, on the calling thread, which is the UI thread
     * when reached from onClick.
     */
    private void clearStoredApps() {
        ArrayList<SelectedApp> apps = (ArrayList<SelectedApp>) database.getCarLauncherDao().getAllSelectedApps();
        for(int i=0; apps.size() > i; i++) {
            SelectedApp selectedApp = apps.get(i);
            database.getCarLauncherDao().deleteSelectedApp(selectedApp.getAppId());
        }
    }

    private void hideSelectButton() {
        ivSelectApp.setVisibility(View.GONE);
    }
}
