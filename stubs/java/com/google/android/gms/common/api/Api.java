// Stand-in for Google Play services' Api token (what GoogleApiClient.Builder.addApi takes).
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    /** Options type of an Api that takes none. */
    public static final class NoOptions {
    }

    public String getName() {
        return name;
    }
}
