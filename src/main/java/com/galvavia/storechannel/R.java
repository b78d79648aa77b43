package com.galvavia.storechannel;

public final class R {
    private R() {}
}
