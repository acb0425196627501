/*
 * Adapts Android's MediaPlayer to PlayerControl, routing its prepared and completion events to
 * PlayerControl listeners.
 */
package com.norvivo.glitchee.Library.player;

import android.media.MediaPlayer;

public class CallbackMediaPlayer extends MediaPlayer implements PlayerControl {
    @Override
    public void setCompletionCallback(final CompletionListener listener) {
        // Passes this object rather than mp, so listeners see a PlayerControl.
        super.setOnCompletionListener(mp -> listener.onCompletion(CallbackMediaPlayer.this));

    }

    @Override
    public void setPreparedCallback(PreparedListener listener) {
        super.setOnPreparedListener(mp -> listener.onPrepared(CallbackMediaPlayer.this));

    }
}
