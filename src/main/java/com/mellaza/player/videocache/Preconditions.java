/*
 * Returns its argument unchanged, and throws a message-less NullPointerException when it is null.
 */
package com.mellaza.player.videocache;

public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
