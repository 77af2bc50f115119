// Stand-in for the Facebook SDK's GraphResponse (Facebook login is not served here): the error of a
// GraphRequest, or none.
package com.facebook;

public class GraphResponse {

    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
