package com.galvavia.quicksdk.shell;

public final class R {
    private R() {}
}
