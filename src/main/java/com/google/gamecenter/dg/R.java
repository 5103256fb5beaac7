package com.google.gamecenter.dg;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_id = 2131886276;
        public static final int package_name = 2131886367;

        private string() {
        }
    }
}
