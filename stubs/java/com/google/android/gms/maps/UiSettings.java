// Stand-in for Google Play services maps' UiSettings: keeps the flags only.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Flags are only stored here, and no control is shown or hidden.
     */
    public boolean compassEnabled = true, mapToolbarEnabled = true, myLocationButtonEnabled = true, zoomControlsEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
