/*
 * Pairs one driver entry from MapDrivermodalRest with a MarkerAnimation object so the two are
 * stored and fetched together. Both fields start null until their setters run.
 */
package com.renbevo.muve.modals;

import com.renbevo.muve.utilities.MarkerAnimation;

public class MapDriverMainmodal {

    MapDrivermodalRest.MapDrivermodal mapDrivermodal;
    MarkerAnimation markerAnimation;

    public MarkerAnimation getMarkerAnimation() {
        return markerAnimation;
    }

    public void setMarkerAnimation(MarkerAnimation markerAnimation) {
        this.markerAnimation = markerAnimation;
    }

    public MapDrivermodalRest.MapDrivermodal getMapDrivermodal() {
        return mapDrivermodal;
    }

    public void setMapDrivermodal(MapDrivermodalRest.MapDrivermodal mapDrivermodal) {
        this.mapDrivermodal = mapDrivermodal;
    }
}
