package com.pelviza.mobile.android.punchmap.clusters;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.punchmap.PunchMapFragment;
import com.pelviza.mobile.android.punchmap.PunchMapUtils;
import com.pelviza.mobile.android.punchmap.PunchMapViewWrapper;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/***
 * Handle the display of the balloon over clusters.  The snippets of all punches in the cluster are
 * combined, sorted by date and time, with a separator between consecutive punches.  The title is
 * cleared and BalloonOverlayView.setHideTitleBarWhenEmpty is set to true so no title space is shown.
 * A fixed offset (see getHeightOfClusterIcon) is passed to the map wrapper to position the window
 * relative to the click.
 */
public class PunchClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, PunchMapViewWrapper.ScrollYProvider
{
    private PunchMapFragment frag;
    private PunchMapViewWrapper mapWrapper;
    private BalloonOverlayView lastCreatedCustomView;

    public PunchClusterInfoWindowAdapter(PunchMapFragment frag, PunchMapViewWrapper mapWrapper)
    {
        this.frag = frag;
        this.mapWrapper = mapWrapper;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // On a forced refresh, the previous view is returned unchanged and the wrapper is not
        // re-initialised. The flag is cleared so that the next call builds a fresh view.
        if (mapWrapper.isForcedRefresh()) //forced refresh: reuse the last created view.
        {
            mapWrapper.setForcedRefresh(false);
        }
        else
        {
            setLastCreatedCustomView(createCustomView(marker));
            mapWrapper.setInfoWindow(marker, lastCreatedCustomView, getHeightOfClusterIcon());
        }
        // This is null when no cluster was clicked. Maps then calls getInfoContents, which also
        // returns null, so the default window is used.
        return lastCreatedCustomView;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        return null;
    }

    private BalloonOverlayView createCustomView(Marker marker)
    {
        BalloonOverlayView customView = null;
        Cluster<PunchClusterItem> punches = frag.lastClickedCluster();
        if (punches != null)
        {
            // The cluster's items are copied into a new list so sorting never reorders the
            // cluster's own collection.
            List<PunchClusterItem> sortedPunchList = new ArrayList<PunchClusterItem>(punches.getItems());
            Collections.sort(sortedPunchList, new PunchMapUtils.TimeBasedPunchComparator());

            //compose windowText;
            String compoundSnippet = "";
            // The separator goes only between punches, never after the last one. For example,
            // three punches produce two separators.
            for (Iterator<PunchClusterItem> iterator = sortedPunchList.iterator(); iterator.hasNext(); )
            {
                PunchClusterItem punch = iterator.next();
                compoundSnippet = compoundSnippet + punch.getSnippet();
                if (iterator.hasNext())
                {
                    //separator between consecutive punches
                    compoundSnippet += "<br/><img/><br/><br/>";
                }
            }

            //disable the title for the window.
            marker.setTitle("");
            // The marker's own snippet is overwritten, and setData reads it from the marker, so
            // both setters must run before setData.
            marker.setSnippet(compoundSnippet);
            customView = new BalloonOverlayView(frag.getActivity(), frag.getInflater(), 0);
            customView.setData(marker);
            customView.setHideTitleBarWhenEmpty(true);
        }
        return customView;
    }


    /***
     * How much to offset the height of the window so that it can be properly positioned on the map relative to the click.
     *
     * We use a very rough approximation.
     */
    private int getHeightOfClusterIcon()
    {
        // A fixed offset of 91 px that does not depend on screen density or cluster size.
        return 91;
    }

    private void setLastCreatedCustomView(BalloonOverlayView lastCreatedCustomView)
    {
        this.lastCreatedCustomView = lastCreatedCustomView;
    }

    @Override
    public int getScrollY(View customInfoWindow)
    {
        int result = 0;
        // Reports how far the snippet text is scrolled inside the window.
        TextView snippetView = (TextView) customInfoWindow.findViewById(R.id.balloon_item_snippet);

        //no snippet view: report no scrolling.
        if (snippetView != null)
        {
            result = snippetView.getScrollY();
        }
        return result;
    }
}
