package com.cyrivik.utils;

public final class R {
    private R() {
    }
}
