/*
 * Calls MusicController makes on each registered handler, keyed by the token getToken returns.
 */
package com.fs.starfarer.audio;

public interface MusicHandler {
    public void start(Object eventData);
    
    public void deactivate();
    public void activate();
    public void stop();
    
    public void stopPlayback();
    
    public Object getToken();
    public void dispose();
}
