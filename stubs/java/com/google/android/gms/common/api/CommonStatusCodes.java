// Stand-in for Google Play services' CommonStatusCodes (the codes the other stand-ins use).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int CANCELED = 16;
}
