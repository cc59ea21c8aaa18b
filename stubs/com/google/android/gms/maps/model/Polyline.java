package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the Google Maps SDK's Polyline (see MapView): a line through its points. */
public final class Polyline {
    private final Collection<Polyline> owner;
    private final View view;
    private final int color;
    private final float width;
    private volatile List<LatLng> points;

    /** Made by GoogleMap.addPolyline: owner is the map's list of lines, view the map's view. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner, View view) {
        this.owner = owner;
        this.view = view;
        color = options.color;
        width = options.width;
        points = new ArrayList<>(options.points);
    }

    /** A copy: changing it changes the line only once it is handed to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    /** Draws the line, its width in screen pixels. */
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        Path path = new Path();
        for (LatLng latLng : points) {
            Point p = projection.toScreenLocation(latLng);
            if (path.isEmpty()) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        // Round joins and caps, unlike the Maps SDK, whose lines default to butt caps and mitred
        // joins.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
