/*
 * Lists the saved trips and supports multi-select deletion, with banner and interstitial ads
 * around it. onCreate calls initialize, which sets up the toolbar and ads, creates the adapter and
 * starts an RxJava load. The load reads every trip from the database on a new thread and hands the
 * list to the adapter on the UI thread. Tapping trips through the adapter's listener changes
 * selectedCount, which switches the delete and select-all icons on and off. Back press clears a
 * selection before it leaves. onDestroy disposes the load.
 */
package com.sm.drivesafe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;
import com.sm.drivesafe.adapter.AllTripAdapter;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.utils.AdUtils;
import com.sm.drivesafe.utils.AppDialogs;
import com.sm.drivesafe.utils.Constants;
import com.sm.drivesafe.utils.log.Logger;
import com.sm.drivesafe.utils.rx.AndroidSchedulerProvider;
import com.sm.drivesafe.utils.rx.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TripActivity extends ConsentActivityBase implements AllTripAdapter.TripListener,Refreshable {
    CarLauncherDatabase database;
    @BindView(R.id.rvTrip)
    CustomRecyclerView rvTrip;
    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;
    private AllTripAdapter adapter;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    private String logTag = "TripActivity";

    /**
     * The adapter is built with this empty list. loadTrips then replaces the field with the
     * database result, and the UI callback passes the field to the adapter. onTripToggle compares
     * selectedCount with its size.
     */
    private ArrayList<Trip> trips = new ArrayList<>();
    private boolean allSelected;
    @BindView(R.id.ivDelete)
    AppCompatImageView ivDelete;
    @BindView(R.id.ivSelectAll)
    AppCompatImageView ivSelectAll;
    /**
     * Number of trips currently selected; reset to 0 by deselectAll, by deletion, and when it
     * would drop below zero.
     */
    private int selectedCount;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    private CompositeDisposable disposables;
    private SchedulerProvider schedulerProvider;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.pbProgress)
    ProgressBar pbProgress;

    /**
     * Deletes through the adapter, then clears the selection UI. The finally block repeats the
     * reset, so the icons and selection are cleared even when the delete throws and only the toast
     * reports it.
     */
    private void onDeleteConfirmed(View v) {
        try {
            adapter.deleteSelected();
            hideSelectionActions();
            deselectAll();
            selectedCount =0;
        }catch(Exception e){
            showLongToast(getString(R.string.something_went_wrong), true);
        }finally {
            hideSelectionActions();
            deselectAll();
        }

    }

    private ObservableOnSubscribe<ArrayList<Trip>> createTripSource() {
        return e -> loadTrips(e);
    }

    /**
     * Runs on the subscribe thread. On a database error it completes without emitting, so
     * onComplete still hides the progress bar and the list stays empty.
     */
    private void loadTrips(ObservableEmitter<ArrayList<Trip>> e) throws Exception {

        try {
            trips = (ArrayList<Trip>) database.getCarLauncherDao().getAllTrips();
            e.onNext(trips);
            e.onComplete();
        } catch (Exception exception){
            exception.printStackTrace();
            e.onComplete();
        }
    }

    /**
     * The adapter must exist before subscribeTrips runs, because the UI callback calls
     * adapter.setTrips.
     */
    private void initialize() {
        setupToolbar();
        loadAds();

        database = CarLauncherDatabase.getInstance(this);
        disposables = new CompositeDisposable();
        schedulerProvider = new AndroidSchedulerProvider();
        setupAdapter();

        disposables.add(subscribeTrips());

    }

    /**
     * subscribeOn places loadTrips on a new thread, and observeOn delivers onNext and onComplete
     * on the UI scheduler where views can be changed. The returned Disposable goes into
     * disposables for onDestroy.
     */
    private Disposable subscribeTrips() {
        return Observable.create(createTripSource()
        )
                .observeOn(schedulerProvider.ui())
                .subscribeOn(Schedulers.newThread())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        onTripsLoaded((List<Trip>) o);
                    }

                    public void onTripsLoaded(List<Trip> loadedTrips) {
                        pbProgress.setVisibility(View.GONE);
                        // Passes the field rather than the parameter; both are the same list that
                        // loadTrips emitted.
                        adapter.setTrips(TripActivity.this.trips);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(logTag, "onError");
                    }

                    @Override
                    public void onComplete() {
                        pbProgress.setVisibility(View.GONE);
                        Logger.debug(logTag, "onComplete");
                    }
                });
    }


    private void setupAdapter() {
        // Day/month/year with a 12-hour clock and an AM/PM marker, passed to the adapter for
        // display.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
        adapter = new AllTripAdapter(this, trips, this, Calendar.getInstance(), sdf);
        rvTrip.setEmptyView(llEmptyViewMain);
        rvTrip.setEmptyData(getString(R.string.trip_not_found), false);
        rvTrip.setAdapter(adapter);
    }

    private void setupToolbar() {
        tvToolbarTitle.setText("All Trip");
        setFullScreenUi();
      // Top padding equal to the status bar height keeps the toolbar content below the status bar.
      tbMain.setPadding(0, getStatusBarHeight(this), 0, 0);
    }


    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_trip;
    }

    @Override
    public void onTripOpen(Trip trip) {
        // Marks that a summary was opened, so onBackPressed later skips the interstitial.
        summaryOpened = true;
        Intent intent = new Intent(this, TripSummaryActivity.class);
        intent.putExtra(Constants.selectedTripKey, trip);
        launchActivity(intent);
    }

    @Override
    protected Refreshable getConsentCallback() {
        return this;
    }

    /**
     * Flips one trip's selection and keeps selectedCount in step. With 3 trips, selecting the
     * third makes the count 3, equal to trips.size(), which switches to select-all. Deselecting
     * the last selected trip brings the count to 0 and leaves selection mode.
     */
    @Override
    public void onTripToggle(Trip trip) {
        if (trip.isSelected()) {
            trip.setSelected(false);
            selectedCount--;
            ivSelectAll.setImageResource(R.drawable.ic_selection_start);

            // Clamps a negative count back to 0 before turning selection mode off.
            if (selectedCount == 0 || selectedCount < 0) {
                selectedCount = 0;
                adapter.selectMode = false;
                adapter.confirmSelection();
                hideSelectionActions();
            }
        } else {
            trip.setSelected(true);
            selectedCount++;

            if (selectedCount == trips.size()) {
                selectAll();
            }
            showSelectionActions();
        }

        adapter.notifyDataSetChanged();
    }

    public void hideSelectionActions() {
        ivDelete.setVisibility(View.INVISIBLE);
        ivSelectAll.setVisibility(View.INVISIBLE);
        allSelected = false;
    }

    public void showSelectionActions() {
        ivDelete.setVisibility(View.VISIBLE);
        ivSelectAll.setVisibility(View.VISIBLE);
    }

    public void selectAll() {
        if (ivSelectAll != null) {
            allSelected = true;
            ivSelectAll.setImageResource(R.drawable.ic_select_all);
            adapter.selectAll();
        }
    }

    @Override
    public void refresh() {
        loadAds();
    }

    /**
     * Both the null check here and the one in selectAll skip all work when the icon view is not
     * bound.
     */
    public void deselectAll() {
        if (ivSelectAll != null) {
            allSelected = false;
            ivSelectAll.setImageResource(R.drawable.ic_selection_start);
            adapter.confirmSelection();
            selectedCount = 0;
        }
    }

    /**
     * allSelected decides the direction: the first tap selects every trip, the next one clears
     * them.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            deselectAll();
            ivSelectAll.setImageResource(R.drawable.ic_selection_start);
            allSelected = false;
        } else {
            selectAll();
            ivSelectAll.setImageResource(R.drawable.ic_select_all);
            allSelected = true;
        }
    }

    private boolean summaryOpened;

    /**
     * With trips selected, back only clears the selection. Otherwise it shows an interstitial
     * first, unless a trip summary was opened from this screen, and then leaves.
     */
    @Override
    public void onBackPressed() {
        if (selectedCount > 0) {
            deselectAll();
            hideSelectionActions();
        } else
        {
            if(!summaryOpened)
                AdUtils.showInterstitialAd(this);
            super.onBackPressed();
        }
    }

    @OnClick({R.id.ivBack, R.id.ivDelete, R.id.ivSelectAll})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivDelete:
                showDeleteDialog();
                break;
            case R.id.ivSelectAll:
                toggleSelectAll();
                break;

        }
    }

    private void showDeleteDialog() {
        AppDialogs.showDeleteDialog(this, getString(R.string.delete_record), getString(R.string.delete_trip_record), getString(R.string.delete), v -> onDeleteConfirmed(v));
    }

    /**
     * Also called from refresh, the consent callback, so ads reload after consent changes.
     */
    private void loadAds() {
        AdUtils.loadBannerAd(rlAds, this);
        AdUtils.initAds(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending load so its callbacks cannot touch views after destruction.
        disposables.dispose();
        super.onDestroy();
    }
}
