/*
 * Request descriptions for log lines, built from the endpoint URLs when the class loads.
 */
package io.selvedex.sdk.datasource;

import io.selvedex.sdk.network.ServerEndpoints;

public final class LogMessages {
    public static String inAppMessageRequestInfo = "POST " + ServerEndpoints.iam_api_url;
    public static String actionHistorySyncRequestInfo = "POST " + ServerEndpoints.apiUrl_ActionHistory_Fetch;

    private LogMessages() {
    }
}
