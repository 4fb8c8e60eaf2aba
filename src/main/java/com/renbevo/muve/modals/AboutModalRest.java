/*
 * Wraps the about-page reply: the shared status envelope plus a data object holding one HTML body
 * string.
 */
package com.renbevo.muve.modals;

public class AboutModalRest extends BaseApiModal {
    AboutModal data;

    public AboutModal getData() {
        return data;
    }

    /**
     * body is HTML.
     */
    public static class AboutModal {
        String body;

        public String getBody() {
            return body;
        }
    }
}
