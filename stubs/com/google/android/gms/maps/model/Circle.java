package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.Collection;

/** Stand-in for the Google Maps SDK's Circle (see MapView): a filled circle of a radius in metres. */
public final class Circle {
    private final Collection<Circle> owner;
    private final View view;
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle: owner is the map's list of circles, view the map's view. */
    public Circle(CircleOptions options, Collection<Circle> owner, View view) {
        this.owner = owner;
        this.view = view;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    public void draw(Canvas canvas, Projection projection, Paint paint) {
        LatLng c = options.center;
        Point center = projection.toScreenLocation(c);
        // The same distance east of the centre, on a sphere of the WGS 84 equatorial radius.
        double dLng = Math.toDegrees(options.radius / (6378137 * Math.cos(Math.toRadians(c.latitude))));
        Point east = projection.toScreenLocation(new LatLng(c.latitude, c.longitude + dLng));
        float r = (float) Math.hypot(east.x - center.x, east.y - center.y);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.fillColor);
        canvas.drawCircle(center.x, center.y, r, paint);
        if (options.strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(options.strokeWidth);
            paint.setColor(options.strokeColor);
            canvas.drawCircle(center.x, center.y, r, paint);
        }
    }
}
