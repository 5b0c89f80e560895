// Stand-in for the Google Maps SDK's MapView (Google Play services are not available here): a FrameLayout holding one
// GoogleMap; it draws no tiles, only a plain background with the map's polygons and markers at their projected places.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap googleMap = new GoogleMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        googleMap.view = this;
    }

    /**
     * Calls back at once, before returning, unlike the SDK, which calls back later once the map is
     * ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(googleMap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        for (Polygon polygon : googleMap.getPolygons()) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                if (path.isEmpty()) {
                    path.moveTo(x(point), y(point));
                } else {
                    path.lineTo(x(point), y(point));
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        List<Marker> markers = googleMap.getMarkers();
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            float x = x(marker.getPosition());
            float y = y(marker.getPosition());
            paint.setAlpha(Math.round(marker.getAlpha() * 255));
            if (marker.getIcon() != null) {
                // Anchored at the bottom centre, as map markers are.
                Bitmap bitmap = marker.getIcon().getBitmap();
                canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                paint.setAlpha(Math.round(marker.getAlpha() * 255));
                // The default marker is a red circle centred on the point, unlike the SDK's
                // default pin, which is anchored at its bottom centre.
                canvas.drawCircle(x, y, 12, paint);
            }
        }
        paint.setAlpha(255);
        super.dispatchDraw(canvas);
    }

    private float x(LatLng latLng) {
        float zoom = googleMap.getCameraPosition().zoom;
        return getWidth() / 2f + (float) (GoogleMap.worldX(latLng.longitude, zoom) - GoogleMap.worldX(googleMap.getCameraPosition().target.longitude, zoom));
    }

    private float y(LatLng latLng) {
        float zoom = googleMap.getCameraPosition().zoom;
        return getHeight() / 2f + (float) (GoogleMap.worldY(latLng.latitude, zoom) - GoogleMap.worldY(googleMap.getCameraPosition().target.latitude, zoom));
    }
}
