/*
 * Declares player operations and two listener types; an implementation reports finished async
 * preparation through PreparedListener and end of playback through CompletionListener, each
 * receiving the player itself.
 */
package com.norvivo.glitchee.Library.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
* The basic operation of the player
*/

public interface PlayerControl {

    void setCompletionCallback(CompletionListener listener);
    void setPreparedCallback(PreparedListener listener);

    void setDataSource(Context context, Uri fd) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setSurface(Surface surface);

    void setLooping(boolean looping);

    void setVolume(float leftVolume, float rightVolume);

    /**
     * With the MediaPlayer-backed implementation, setDataSource must come before this, and start
     * should wait for the prepared callback.
     */
    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void release();

    void pause() throws IllegalStateException;

    interface PreparedListener {
         void onPrepared(PlayerControl player);
    }

    interface CompletionListener {
        void onCompletion(PlayerControl mediaPlayer);
    }
}
