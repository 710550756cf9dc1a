// Stand-in for the maker's framework interface
// com.hyena.framework.service.audio.listener.ProgressChangeListener: told the play position and the
// duration (milliseconds) while PlayerBusService plays.
package com.hyena.framework.service.audio.listener;

public interface ProgressChangeListener {
    void a(long progress, long total);
}
