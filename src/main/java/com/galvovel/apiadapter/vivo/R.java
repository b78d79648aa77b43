package com.galvovel.apiadapter.vivo;

public final class R {
    private R() {
    }
}
