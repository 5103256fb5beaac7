package com.google.signinv2.dg;

public final class R {
    private R() {
    }
}
