package com.dravavik.commons.net;

/**
 * A request the server answered with an error status. A refused login carries the message
 * HttpHelper.AUTH_FAILURE.
 */
public class ServiceException extends Exception {

    /**
     * HttpHelper passes AUTH_FAILURE or "HTTP <status> <reason>".
     */
    public ServiceException(String message) {
        super(message);
    }
}
