// Stand-in for Google Play services maps' Cap (line end cap), base of RoundCap.
package com.google.android.gms.maps.model;

public class Cap {
}
