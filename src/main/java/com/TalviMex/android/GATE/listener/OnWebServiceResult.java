package com.TalviMex.android.GATE.listener;

import com.TalviMex.android.GATE.util.CommonUtilities;

// Callback for receiving the response of a web service call
public interface OnWebServiceResult {
    /**
     * Called with the response of a web service call.
     *
     * @param result      the response body
     * @param serviceType the type of service that was called
     */
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType);
}
