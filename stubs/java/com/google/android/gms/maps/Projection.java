// Stand-in for Google Play services maps' Projection: Web-Mercator screen position of a point for the
// current camera (256 dp world at zoom 0, camera target at the centre of the padded map view).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int centerX, centerY;
    private final double worldPx;

    Projection(CameraPosition camera, int centerX, int centerY, float density) {
        this.camera = camera;
        this.centerX = centerX;
        this.centerY = centerY;
        this.worldPx = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = (mercatorX(location) - mercatorX(camera.target)) * worldPx;
        double dy = (mercatorY(location) - mercatorY(camera.target)) * worldPx;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
    }

    private static double mercatorX(LatLng p) {
        return p.longitude / 360 + 0.5;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
