package com.sdk.googlegamecenter;

public final class R {
    private R() {
    }
}
