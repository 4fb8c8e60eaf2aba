// Stand-in for Google Play services maps' CameraUpdate: the camera position a move/animate leads to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The position this update leads to from {@code from}. A bounds update centres on the bounds and, when the
     * map view has a size, takes the largest zoom at which the bounds fit inside it less the padding.
     */
    CameraPosition apply(CameraPosition from, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom, from.tilt, from.bearing);
        }
        float z = from.zoom;
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double spanY = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        int w = width - 2 * padding, h = height - 2 * padding;
        if (w > 0 && h > 0) {
            double fit = Math.min(spanX > 0 ? w / (spanX * 256 * density) : Double.MAX_VALUE,
                    spanY > 0 ? h / (spanY * 256 * density) : Double.MAX_VALUE);
            if (fit != Double.MAX_VALUE) {
                z = (float) (Math.log(fit) / Math.log(2));
            }
        }
        return new CameraPosition(bounds.getCenter(), z, from.tilt, from.bearing);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
