package com.dravavik.commons.services.location;

/**
 * A source of location fixes for a LocationCallback, between start and stop.
 */
public interface LocationSource {

    /**
     * May return without starting, as PlatformLocationSource does without permission.
     */
    void start();

    void stop();
}
