/*
 * Shows trips as rows with name, formatted start date, distance and a selection marker, and turns
 * taps into TripListener callbacks. A long press enters select mode, after which taps toggle trips
 * instead of opening them; confirmSelection and deleteSelected leave it again. Whether a row looks
 * selected comes from each Trip's isSelected flag, which this adapter never sets itself; it only
 * calls onTripToggle. deleteSelected removes trips from the database as well as from the list.
 */
package com.sm.drivesafe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sm.drivesafe.R;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.Trip;
import com.sm.drivesafe.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AllTripAdapter extends RecyclerView.Adapter {
    /**
     * Public so callers can read or reset it; it decides whether onTripClick toggles or opens.
     */
    public boolean selectMode = false;
    private ArrayList<Trip> trips = new ArrayList<>();
    private Context context;
    private TripListener listener;
    private SimpleDateFormat dateFormat;
    /**
     * One Calendar is reused for every row: bindTrip sets it to the trip's start time right before
     * formatting, so its earlier value never shows.
     */
    private Calendar calendar;
    private CarLauncherDatabase db;

    public AllTripAdapter(Context context, ArrayList<Trip> trips, TripListener tripListener, Calendar calendar, SimpleDateFormat dateFormat) {
        this.context = context;
        this.trips = trips;
        this.listener = tripListener;
        this.calendar = calendar;
        this.dateFormat = dateFormat;
        db = CarLauncherDatabase.getInstance(context);
    }

    /**
     * Deletes from the database by trip id first, then from the list, then notifies this single
     * removal so the later rows shift up.
     */
    private void deleteTrip(int position) {
        Trip trip = trips.get(position);
        db.getCarLauncherDao().deleteTrip(trip.getTripId());
        trips.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns true to consume the long press so no click follows, and toggles the trip even if
     * select mode was already on.
     */
    private boolean onTripLongClick(Trip trip, View view) {
        if (!selectMode) {
            selectMode = true;
        }
        listener.onTripToggle(trip);
        return true;
    }

    private void onTripClick(Trip trip, View view) {
        if (selectMode) {
            listener.onTripToggle(trip);
        } else {
            listener.onTripOpen(trip);
        }
    }

    public AllTripAdapter.AllTripViewHolder createTripViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_trip, null);
        return new AllTripViewHolder(view);
    }

    /**
     * Toggles only trips not yet selected and does not set selectMode.
     */
    public void selectAll() {
        for (int i = 0; trips.size() > i; i++) {
            if (!trips.get(i).isSelected()) {
                listener.onTripToggle(trips.get(i));
            }
        }

    }

    public void bindTrip(AllTripViewHolder viewHolder, int position) {
        Trip trip = trips.get(position);

        viewHolder.tvTripName.setText(trip.getTripName());
        calendar.setTimeInMillis(trip.getStatTimeDate());
        viewHolder.tvTripDate.setText(AppUtils.formatCalendar(calendar, dateFormat));
        viewHolder.tvKm.setText(trip.getDistance());
        if (trip.isSelected()) {
            viewHolder.clSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.clSelect.setVisibility(View.INVISIBLE);
        }

        viewHolder.itemView.setOnClickListener((view) -> {
            onTripClick(trip, view);
        });
        viewHolder.itemView.setOnLongClickListener((view) -> {
            return onTripLongClick(trip, view);
        });
    }

    public void setTrips(ArrayList<Trip> trips) {
        this.trips = trips;
        notifyDataSetChanged();
    }


    /**
     * Trips that are not selected are left alone.
     */
    public void confirmSelection() {
        for (int i = 0; trips.size() > i; i++) {
            if (trips.get(i).isSelected()) {
                listener.onTripToggle(trips.get(i));
            }
        }
        selectMode = false;
    }

    /**
     * The index steps back after each deletion because the list shifts left: with A and B selected
     * and C not, i=0 deletes A, returns to 0 and deletes B, then keeps C and stops at size 1.
     */
    public void deleteSelected() {
        for (int i = 0; trips.size() > i; i++) {
            if (trips.get(i).isSelected()) {
                deleteTrip(i);
                i--;
            }
        }
        selectMode = false;

    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrip((AllTripViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTripViewHolder(parent, viewType);
    }

    public interface TripListener {
        void onTripToggle(Trip trip);

        void onTripOpen(Trip trip);
    }


    public class AllTripViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTripName1)
        AppCompatTextView tvTripName;
        @BindView(R.id.tvTripDate)
        AppCompatTextView tvTripDate;
        @BindView(R.id.tvKm)
        AppCompatTextView tvKm;
        @BindView(R.id.clSelect)
        ConstraintLayout clSelect;

        public AllTripViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
