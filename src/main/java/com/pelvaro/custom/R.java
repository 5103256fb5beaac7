package com.pelvaro.custom;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131951811;
        public static final int UnityThemeSelector = 2131951940;
        public static final int UnityThemeSelector_Translucent = 2131951941;

        private style() {
        }
    }
}
