package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Play services maps' SupportMapFragment (not served): a fragment whose view
 * shows its GoogleMap (see GoogleMap for what the stand-in map shows). The same map is kept when
 * the view is made again, so a retained fragment keeps its markers and camera.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
        return map.newView(getActivity());
    }

    /**
     * @return the map, or null before the fragment has made its view
     */
    public final GoogleMap getMap() {
        return map;
    }
}
