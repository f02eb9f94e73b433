// Stand-in for Google Play services' maps (not available here): SupportMapFragment, a fragment
// holding one stand-in GoogleMap. Its view is an empty FrameLayout.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The map is handed over on the main thread, after the current message.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this here; the real fragment throws IllegalStateException off the
        // main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
