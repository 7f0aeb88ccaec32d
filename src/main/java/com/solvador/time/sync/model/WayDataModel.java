/*
 * Holds a trip's start and destination addresses and its distance for sync.
 */
package com.solvador.time.sync.model;

public class WayDataModel {
    public String startAddress;
    public String destinationAddress;
    public Float distance;
}
