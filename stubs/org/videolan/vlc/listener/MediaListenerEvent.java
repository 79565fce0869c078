// Stand-in for the VLC player's listener: the events that a player reports.
package org.videolan.vlc.listener;

public interface MediaListenerEvent {

    void eventBuffing(int event, float buffing);

    void eventPlayInit(boolean openClose);

    void eventStop(boolean isPlayError);

    void eventError(int error, boolean show);

    void eventPlay(boolean isPlaying);
}
