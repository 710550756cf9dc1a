// Stand-in for the maker's framework interface
// com.hyena.framework.service.audio.listener.PlayStatusChangeListener: told each play status change
// (codes in com.hyena.framework.audio.StatusCode) of the song PlayerBusService plays.
package com.hyena.framework.service.audio.listener;

import com.hyena.framework.audio.bean.Song;

public interface PlayStatusChangeListener {
    void onStatusChange(Song song, int status);
}
