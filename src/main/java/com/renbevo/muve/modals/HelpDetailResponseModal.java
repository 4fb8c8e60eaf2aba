/*
 * Wraps one help topic's detail: the shared status envelope plus a data object with a single
 * description string.
 */
package com.renbevo.muve.modals;

public class HelpDetailResponseModal extends BaseApiModal {
    HelpDetail data;

    public HelpDetail getData() {
        return data;
    }

    /**
     * description is HTML.
     */
    public static class HelpDetail {
        String description;

        public String getDescription() {
            return description;
        }
    }
}
