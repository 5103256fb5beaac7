package com.sdk.googlesignin;

public final class R {
    private R() {}
}
