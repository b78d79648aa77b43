package com.raldevo.feedback.permissions;

public final class R {
    private R() {}
}
