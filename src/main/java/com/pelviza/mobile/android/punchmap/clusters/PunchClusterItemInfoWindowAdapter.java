package com.pelviza.mobile.android.punchmap.clusters;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pelviza.mobile.android.punchmap.PunchMapFragment;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

/***
 * Handle the window showing for a cluster item.  Shows the snippet
 * of a single punch.
 **/
public class PunchClusterItemInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
    private PunchMapFragment frag;

    public PunchClusterItemInfoWindowAdapter(PunchMapFragment frag)
    {
       this.frag = frag;
    }

    /**
     * Based on the last click
     */
    @Override
    public View getInfoWindow(Marker marker)
    {
        // This is null when no item was clicked, which leaves the map to show its default window.
        BalloonOverlayView customView = null;
        PunchClusterItem punch = frag.lastClickedClusterItem();
        if (punch != null)
        {
            //not applicable for this view--disable
            marker.setTitle("");
            // The marker's snippet is replaced with this punch's snippet, and it must be set
            // before setData reads it.
            marker.setSnippet(punch.getSnippet());
            customView = new BalloonOverlayView(frag.getActivity(), frag.getInflater(), 0);
            customView.setData(marker);
            customView.setHideTitleBarWhenEmpty(true);
        }
        return customView;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        // This is never used for content, because getInfoWindow supplies the whole window.
        return null;
    }
}
