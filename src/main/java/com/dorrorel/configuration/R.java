package com.dorrorel.configuration;

public final class R {
    private R() {
        //no instance
    }

    public static final class string {
        public static final int app_name = 0x7f0e001d;

        private string() {
            //no instance
        }
    }
}
