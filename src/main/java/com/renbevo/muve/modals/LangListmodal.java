/*
 * Lists the languages on offer, each an id and a display name, with getters only and no setters.
 */
package com.renbevo.muve.modals;

import java.util.ArrayList;

public class LangListmodal extends BaseApiModal {
    ArrayList<Langmodal> data;

    public ArrayList<Langmodal> getData() {
        return data;
    }

    public static class Langmodal {
        String id;
        String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        // shown by SelectionDialog
        @Override
        public String toString() {
            // Returns name alone, so entries with equal names cannot be told apart in a list.
            return name;
        }
    }
}
