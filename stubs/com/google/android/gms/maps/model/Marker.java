package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.Collection;

/**
 * Stand-in for the Google Maps SDK's Marker (see MapView): drawn as its icon, or as a dot with its
 * title when it has none, with an info window of title and snippet above it while shown.
 */
public final class Marker {
    private final Collection<Marker> owner;
    private final View view;
    private final float anchorU;
    private final float anchorV;
    private volatile LatLng position;
    private volatile String title;
    private volatile String snippet;
    private volatile BitmapDescriptor icon;
    private volatile float rotation;
    private volatile boolean visible = true;
    private volatile boolean infoWindowShown;
    private volatile Object tag;
    // Where the info window was last drawn, for taps on it; empty while it is not shown.
    private final RectF infoWindow = new RectF();

    /** Made by GoogleMap.addMarker: owner is the map's list of markers, view the map's view. */
    public Marker(MarkerOptions options, Collection<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.postInvalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        view.postInvalidate();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        view.postInvalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.postInvalidate();
    }

    /** Turns the icon clockwise about its anchor, in degrees. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        view.postInvalidate();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.postInvalidate();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        // This leaves other markers' info windows shown. The Maps SDK shows only one info window
        // at a time.
        infoWindowShown = true;
        view.postInvalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    private Bitmap bitmap() {
        return icon == null ? null : icon.bitmap(view.getResources());
    }

    /** Draws the marker at its projected place; textColor is for the title beside a dot. */
    public void draw(Canvas canvas, Projection projection, Paint paint, int textColor) {
        infoWindow.setEmpty();
        if (!visible || position == null) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        Point p = projection.toScreenLocation(position);
        Bitmap bitmap = bitmap();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14 * density);
        float top;
        if (bitmap != null) {
            canvas.save();
            canvas.translate(p.x, p.y);
            canvas.rotate(rotation);
            canvas.drawBitmap(bitmap, -anchorU * bitmap.getWidth(), -anchorV * bitmap.getHeight(), null);
            canvas.restore();
            top = p.y - anchorV * bitmap.getHeight();
        } else {
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
            top = p.y - 6 * density;
            if (title != null) {
                paint.setColor(textColor);
                canvas.drawText(title, p.x + 9 * density, p.y + paint.getTextSize() / 3, paint);
            }
        }
        // The window is drawn along with this marker, so a marker drawn later can cover it. The
        // Maps SDK puts info windows above every marker.
        if (infoWindowShown && title != null) {
            String[] lines = snippet == null ? new String[]{title} : new String[]{title, snippet};
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            float pad = 6 * density;
            float lineHeight = paint.getFontSpacing();
            infoWindow.set(p.x - width / 2 - pad, top - pad - lines.length * lineHeight - 2 * pad,
                    p.x + width / 2 + pad, top - pad);
            paint.setColor(Color.WHITE);
            canvas.drawRect(infoWindow, paint);
            paint.setColor(Color.BLACK);
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], infoWindow.left + pad,
                        infoWindow.top + pad + (i + 1) * lineHeight - paint.descent(), paint);
            }
        }
    }

    /** Whether a tap at (x, y) falls on the icon, or near the dot. */
    public boolean hits(Projection projection, float x, float y) {
        if (!visible || position == null) {
            return false;
        }
        Point p = projection.toScreenLocation(position);
        Bitmap bitmap = bitmap();
        float w = bitmap == null ? 0 : bitmap.getWidth();
        float h = bitmap == null ? 0 : bitmap.getHeight();
        float slop = 16 * view.getResources().getDisplayMetrics().density;
        return Math.abs(x - p.x - (0.5f - anchorU) * w) <= Math.max(w / 2, slop)
                && Math.abs(y - p.y - (0.5f - anchorV) * h) <= Math.max(h / 2, slop);
    }

    /** Whether a tap at (x, y) falls on the info window as last drawn. */
    public boolean infoWindowHits(float x, float y) {
        return infoWindowShown && infoWindow.contains(x, y);
    }
}
