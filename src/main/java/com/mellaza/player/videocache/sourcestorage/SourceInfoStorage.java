package com.mellaza.player.videocache.sourcestorage;

import com.mellaza.player.videocache.SourceInfo;

/**
 * Storage for {@link SourceInfo}.
 */
public interface SourceInfoStorage {

    SourceInfo get(String url);
}
