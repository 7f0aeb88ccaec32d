package com.dravavik.commons.agenda;

/**
 * The calendar host's side of the calendar; the same type as listeners.CalendarHost, so the host
 * can be cast to either.
 */
public interface CalendarHost extends com.dravavik.commons.listeners.CalendarHost {
}
