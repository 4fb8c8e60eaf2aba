package com.renbevo.muve.utilities;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves one marker smoothly to a new position over about a second, turned towards the direction
 * of travel. A new move replaces the one still running.
 */
public class MarkerAnimation {
    private static final long DURATION = 1000;

    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ValueAnimator animator;

    public MarkerAnimation(Marker marker) {
        this.marker = marker;
    }

    public void animateMarkerToGB(final LatLng to) {
        if (marker == null || to == null) {
            return;
        }
        // Animators run on the main looper, whatever thread this is called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                start(to);
            }
        });
    }

    private void start(final LatLng to) {
        if (animator != null) {
            animator.cancel();
        }
        final LatLng from = marker.getPosition();
        if (from == null) {
            marker.setPosition(to);
            return;
        }
        if (from.latitude != to.latitude || from.longitude != to.longitude) {
            marker.setRotation(bearing(from, to));
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                        from.longitude + (to.longitude - from.longitude) * f));
            }
        });
        animator.start();
    }

    /**
     * Initial great-circle bearing from one point to another, in degrees from north.
     */
    private static float bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
