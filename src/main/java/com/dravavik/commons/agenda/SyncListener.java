package com.dravavik.commons.agenda;

/**
 * The calendar host's side of the calendar; the same type as listeners.SyncListener, so the host
 * can be cast to either.
 */
public interface SyncListener extends com.dravavik.commons.listeners.SyncListener {
}
