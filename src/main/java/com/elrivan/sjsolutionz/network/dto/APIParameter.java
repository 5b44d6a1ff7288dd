package com.elrivan.sjsolutionz.network.dto;

/**
 * One named value of a request: a form field, a query parameter or a header.
 */
public class APIParameter {
    /**
     * Stored raw; FormBody and HttpUrl percent-encode key and value when they are sent.
     */
    public final String key;
    public final String value;

    public APIParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
