package com.torvero.yst;

public final class R {

    public R() {
    }

    public static final class drawable {

        public static final int emoji_def = 2130838731;

        public drawable() {
        }
    }
}
