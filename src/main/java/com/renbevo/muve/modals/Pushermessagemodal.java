package com.renbevo.muve.modals;

/**
 * Driver event payload. Callers parse it and serialise it again, so only these fields survive:
 * userid, latitude, longitude (client-driverlocation) and timemodel (client-driverarrive, a
 * DistanceMatrixModal as JSON string).
 */
public class Pushermessagemodal {
    String userid;
    String latitude;
    String longitude;
    String timemodel;
}
