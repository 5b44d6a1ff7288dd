package com.elrivan.sjsolutionz.network.constants;

/**
 * HTTP verbs as named in the HTTP specification; constant order matters if ordinal() is ever
 * stored or compared.
 */
public enum NetworkHttpMethods
{
    /**
     * The GET method retrieves whatever information is identified by the Request-URI.
     */
    GET,
    /**
     * The HEAD method is identical to GET except that the server MUST NOT return a message-body in the response.
     */
    HEAD,
    /**
     * The POST method is used to request that the origin server accept the entity enclosed in the request
     * as a new subordinate of the resource identified by the Request-URI
     */
    POST,
    /**
     * The PUT method requests that the enclosed entity be stored under the supplied Request-URI
     */
    PUT,

    /**
     * The DELETE method requests that the origin server delete the resource identified by the Request-URI.
     */
    DELETE,
    /**
     * Invokes a loop-back of the request message.
     */
    TRACE,

    /**
     * Asks which communication options the target resource supports.
     */
    OPTIONS,

    CONNECT,

    /**
     * Applies a partial modification to a resource.
     */
    PATCH;

}
