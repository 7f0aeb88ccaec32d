/*
 * Only a response equal to IabHelper's OK code counts as success; any other value is a failure.
 */
package com.dravavik.commons.iab;

/**
 * The outcome of a billing operation (see IabHelper, a stand-in).
 */
public class IabResult {

    private final int response;

    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
