package com.galvavia.oaid.resources;

public final class R {
    private R() {}
}
