// Stand-in for the maker's common module (com.common.module, not served): CustomRecyclerView, a
// RecyclerView that shows an empty view, with the given text, while its adapter has no items.
package com.common.module.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CustomRecyclerView extends RecyclerView {
    private View emptyView;
    private String emptyTitle;
    private String emptyDescription;
    private int emptyImageRes;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        applyEmptyData();
        updateEmptyView();
    }

    /**
     * The title goes to the empty view's first TextView. The flag is not used: every caller
     * passes false.
     */
    public void setEmptyData(String title, boolean flag) {
        setEmptyData(title, null, 0, flag);
    }

    /**
     * The title goes to the empty view's first TextView, the description to its second one
     * (hidden when empty) and the image to its first ImageView. The flag is not used: every
     * caller passes false.
     */
    public void setEmptyData(String title, String description, int imageRes, boolean flag) {
        emptyTitle = title;
        emptyDescription = description;
        emptyImageRes = imageRes;
        applyEmptyData();
    }

    private void applyEmptyData() {
        if (emptyView == null || emptyTitle == null) {
            return;
        }
        List<TextView> texts = new ArrayList<>();
        List<ImageView> images = new ArrayList<>();
        collect(emptyView, texts, images);
        if (texts.size() > 0) {
            texts.get(0).setText(emptyTitle);
        }
        if (texts.size() > 1 && emptyDescription != null) {
            texts.get(1).setText(emptyDescription);
            texts.get(1).setVisibility(TextUtils.isEmpty(emptyDescription) ? GONE : VISIBLE);
        }
        if (images.size() > 0 && emptyImageRes != 0) {
            images.get(0).setImageResource(emptyImageRes);
        }
    }

    private static void collect(View view, List<TextView> texts, List<ImageView> images) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ImageView) {
            images.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, images);
            }
        }
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
