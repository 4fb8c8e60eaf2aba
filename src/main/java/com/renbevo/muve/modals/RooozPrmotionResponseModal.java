/*
 * Lists the promotions for the rider; each entry keeps a title, description, two image URL strings
 * and a creation date exactly as sent, with getters only and no parsing.
 */
package com.renbevo.muve.modals;

import java.util.List;

public class RooozPrmotionResponseModal extends BaseApiModal {
    List<PromotionData> data;

    public List<PromotionData> getData() {
        return data;
    }

    /**
     * image and large_image are URLs; created is a server date string.
     */
    public static class PromotionData {
        String title;
        String description;
        String image;
        /**
         * No rule here ties large_image to image; either may be null on its own.
         */
        String large_image;
        String created;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getLarge_image() {
            return large_image;
        }

        public String getCreated() {
            return created;
        }
    }
}
