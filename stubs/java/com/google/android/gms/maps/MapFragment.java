package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' MapFragment (Play services maps): a plain view filling its parent, holding a
 * GoogleMap stand-in, handed to getMapAsync callbacks on the main thread once the view exists. It draws
 * no tiles, only a dot (and title) where each marker of the map falls under the camera.
 */
public class MapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(12 * getResources().getDisplayMetrics().density);
                for (Marker marker : map.getMarkers()) {
                    Point at = map.getProjection().toScreenLocation(marker.getPosition());
                    paint.setColor(Color.RED);
                    canvas.drawCircle(at.x, at.y, 6 * getResources().getDisplayMetrics().density, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle() == null ? "" : marker.getTitle(), at.x + 10 * getResources().getDisplayMetrics().density, at.y, paint);
                }
            }
        };
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        map = new GoogleMap(view);
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }
}
