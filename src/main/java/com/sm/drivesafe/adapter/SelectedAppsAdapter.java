/*
 * Shows a list of apps with icon, name and a selection mark taken from each SelectedApp's
 * isSelected flag, and forwards every row tap to an AppListener with the app and its bound
 * position. The adapter does not change selection itself; callers change the items and then call
 * refreshItem or setApps to redraw. saveSelectedApps writes the selected apps to the database
 * through the shared CarLauncherDatabase instance.
 */
package com.sm.drivesafe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sm.drivesafe.R;
import com.sm.drivesafe.database.CarLauncherDatabase;
import com.sm.drivesafe.database.SelectedApp;
import com.sm.drivesafe.utils.AppUtils;

import java.util.ArrayList;

public class SelectedAppsAdapter extends RecyclerView.Adapter {
    public boolean selectMode = false;
    private int selectedCount = 0;
    private boolean loaded = false;
    private ArrayList<SelectedApp> apps;
    private Context context;
    private CarLauncherDatabase db;
    private AppListener listener;

    public SelectedAppsAdapter(Context context, ArrayList<SelectedApp> apps, AppListener appListener) {
        this.context = context;
        this.apps = apps;
        this.listener = appListener;
        db = CarLauncherDatabase.getInstance(context);
    }

    /**
     * selectMode plays no part here: every tap calls onAppToggle.
     */
    private void onAppClick(SelectedApp selectedApp, int position, View view) {
        listener.onAppToggle(selectedApp, position);
    }


    /**
     * Calls onAppToggle for each app whose isSelected is true, passing its index, and then clears
     * selectMode; unselected apps are not passed.
     */
    public void selectAll() {
        for (int i = 0; apps.size() > i; i++) {
            if (apps.get(i).isSelected()) {
                listener.onAppToggle(apps.get(i), i);
            }
        }
        selectMode = false;

    }

    /**
     * Redraws just one row after a caller has changed that item's selection.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void setApps(ArrayList<SelectedApp> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }


    /**
     * Inserts each selected app in turn; unselected apps are skipped and nothing is removed from
     * the database here.
     */
    public void saveSelectedApps() {
        for (SelectedApp app : apps) {
            if (app.isSelected()) {
                db.getCarLauncherDao().insertSelectedApp(app);
            }
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The icon is looked up by package name on every bind, and the click listener captures
        // this app and its position at bind time.
        SelectedApp app = apps.get(position);
        if (app.isSelected()) {
            ((AllAppsViewHolder) holder).ivSelectApp.setVisibility(View.VISIBLE);
        } else {
            ((AllAppsViewHolder) holder).ivSelectApp.setVisibility(View.INVISIBLE);
        }
        ((AllAppsViewHolder) holder).tvAppName.setText(app.getAppName());
        ((AllAppsViewHolder) holder).ivAppIcon.setImageDrawable(AppUtils.getAppIcon(app.getAppPackage(), context));
        holder.itemView.setOnClickListener((view) -> onAppClick(app, position, view));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_view, parent, false);
        return new AllAppsViewHolder(view);
    }

    public interface AppListener {
        void onAppToggle(SelectedApp item, int position);


    }

    class AllAppsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivAppIcon)
        AppCompatImageView ivAppIcon;
        @BindView(R.id.ivSelectApp)
        AppCompatImageView ivSelectApp;
        @BindView(R.id.tvAppName)
        AppCompatTextView tvAppName;


        AllAppsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
