package com.mellaza.player.videocache.sourcestorage;

import com.mellaza.player.videocache.SourceInfo;

/**
 * Simple factory for {@link SourceInfoStorage}.
 */
public class SourceInfoStorageFactory {

    /**
     * A storage that keeps nothing: every source starts without stored info.
     */
    public static SourceInfoStorage newEmptySourceInfoStorage() {
        return new SourceInfoStorage() {
            @Override
            public SourceInfo get(String url) {
                return null;
            }
        };
    }
}
