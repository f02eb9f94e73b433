/*
 * Shows apps as rows with icon, name and a radio button, and reports each row that becomes checked
 * to the subclass through onItemChecked. A tap anywhere on the row flips the radio button, which
 * fires the check listener; only a change to checked reaches onItemChecked, and unchecking does
 * nothing. The radio's initial state comes from each AppItem's isSelected flag, which the adapter
 * does not write.
 */
package com.sm.drivesafe.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sm.drivesafe.R;
import com.sm.drivesafe.model.AppItem;

import java.util.List;

public abstract class MusicAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<AppItem> apps;

    public MusicAdapter(Activity context, List<AppItem> list) {
        activity = context;
        apps = list;
    }

    /**
     * Called with the bound position whenever a row's radio button turns checked, by the user or
     * by a row tap; the adapter itself does not uncheck other rows.
     */
    public abstract void onItemChecked(int position);

    private void onCheckChanged(int position, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            onItemChecked(position);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivAppIcon)
        AppCompatImageView ivAppIcon;
        @BindView(R.id.tvAppName)
        TextView tvAppName;
        @BindView(R.id.rbApps)
        RadioButton rbApps;

        MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Tapping an already checked row unchecks it, which reaches onCheckChanged but not
     * onItemChecked.
     */
    private static void toggleChecked(MyViewHolder viewHolder, View view) {
        viewHolder.rbApps.setChecked(!viewHolder.rbApps.isChecked());
    }

    public MyViewHolder createMusicViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio_view, viewGroup, false);
        return new MyViewHolder(view);
    }

    public void bindApp(MyViewHolder viewHolder, int position) {
        // The old listener is removed first, so setting the checked state below for the new item
        // does not fire the previous row's callback.
        viewHolder.rbApps.setOnCheckedChangeListener(null);
        AppItem appItem = apps.get(position);
        viewHolder.tvAppName.setText(appItem.getName());
        // If the package is not found, the trace is printed and the icon is cleared, so a recycled
        // row does not keep the previous row's image.
        try {
            viewHolder.ivAppIcon.setImageDrawable(activity.getPackageManager().getApplicationIcon(appItem.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            viewHolder.ivAppIcon.setImageDrawable(null);
        }
        viewHolder.itemView.setOnClickListener((view) -> {
            toggleChecked(viewHolder, view);
        });
        // Set before the new listener is attached, so restoring a checked item on bind does not
        // call onItemChecked.
        viewHolder.rbApps.setChecked(appItem.isSelected());
        viewHolder.rbApps.setOnCheckedChangeListener((radioButton, isChecked) -> {
            onCheckChanged(position, radioButton, isChecked);

        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindApp((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicViewHolder(parent, viewType);
    }
}
