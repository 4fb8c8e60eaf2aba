/*
 * Holds a checkout session reply outside the BaseApiModal envelope: a result string and a session
 * whose id is the only value kept.
 */
package com.renbevo.muve.modals;

/**
 * Payment-gateway checkout session; result is "SUCCESS" when created.
 */
public class MastercardSessionResponse {
    String result;
    Session session;

    public String getResult() {
        return result;
    }

    public Session getSession() {
        return session;
    }

    public static class Session {
        String id;

        public String getId() {
            return id;
        }
    }
}
