package games.brennan.dungeontrain.client.support;

/** A page that times how long it is read: paused while another page covers it. */
public interface PageTimer {

    void pauseTimer();

    void resumeTimer();
}
