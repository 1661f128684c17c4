/*
 * Groups seven public static final int constants in a nested class, with no methods or mutable
 * state.
 */
package com.google.android.gms.ads.d;

public final class a {

    /** Integer resource IDs used by the Ads SDK. */
    public static final class a_2 {
        /**
         * The values rise by one from s1 through s7, and Java inlines them into callers as
         * compile-time constants.
         */
        public static final int s1 = 0x7f0d0060;

        public static final int s2 = 0x7f0d0061;

        public static final int s3 = 0x7f0d0062;

        public static final int s4 = 0x7f0d0063;

        public static final int s5 = 0x7f0d0064;

        public static final int s6 = 0x7f0d0065;

        public static final int s7 = 0x7f0d0066;
    }

}
