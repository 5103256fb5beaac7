package com.sdk.firebase;

public final class R {
    private R() {
    }
}
