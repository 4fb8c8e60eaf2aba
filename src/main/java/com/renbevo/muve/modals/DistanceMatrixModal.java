/*
 * Holds an ETA reply in either of two layouts; both sets of fields live on one class, and the ones
 * a reply lacks stay null. isSuccess, on the class and on each element, is true only for a status
 * of exactly "OK", so a missing status gives false; setStatus lets code set the top-level one
 * itself.
 */
package com.renbevo.muve.modals;

import java.util.List;

/**
 * ETA / distance reply in two shapes: distance-matrix style (status, rows[].elements[]) and table
 * style (durations and distances, seconds and metres, per source and destination).
 */
public class DistanceMatrixModal {
    String status;
    List<Rows> rows;
    /**
     * Indexed as [source][destination]; e.g. one source and two destinations gives [[120.0,
     * 300.0]], meaning 120 and 300 seconds.
     */
    List<List<Float>> durations;
    List<List<Float>> distances;

    public boolean isSuccess() {
        return "OK".equals(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Rows> getRows() {
        return rows;
    }

    public List<List<Float>> getDurations() {
        return durations;
    }

    public List<List<Float>> getDistances() {
        return distances;
    }

    public static class Rows {
        List<Elements> elements;

        public List<Elements> getElements() {
            return elements;
        }

        public static class Elements {
            String status;
            Duration duration;
            Distance distance;

            /**
             * Checked apart from the top-level status, so each element needs its own test.
             */
            public boolean isSuccess() {
                return "OK".equals(status);
            }

            public Duration getDuration() {
                return duration;
            }

            public Distance getDistance() {
                return distance;
            }

            /**
             * value in metres.
             */
            public static class Distance {
                String text;
                /**
                 * A long, so a missing value reads as 0 metres.
                 */
                long value;

                public long getValue() {
                    return value;
                }
            }

            /**
             * value in seconds.
             */
            public static class Duration {
                String text;
                long value;

                public String getText() {
                    return text;
                }

                public long getValue() {
                    return value;
                }

                /**
                 * Replaces the seconds only; text is left as it was, so the two can disagree
                 * afterwards.
                 */
                public void setValue(long value) {
                    this.value = value;
                }
            }
        }
    }
}
