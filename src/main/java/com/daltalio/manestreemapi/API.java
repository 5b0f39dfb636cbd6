package com.daltalio.manestreemapi;

public class API {
    public static final String API_URL_PRODUCTION = "https://service-api.example";
    public static final String API_URL_DEVELOPMENT = "https://develop.service-api.example";

    /**
     * API version
     */
    public static final int API_VERSION = 1;

    /**
     * Getter for current start url
     * @return plain url without version
     */
    private static String getPlainUrl() {
        // The system property daltalio.api.url, when set, overrides both. Otherwise this is false
        // until DaltalioApi.getInstance has run once, so the production URL is returned before that.
        return System.getProperty("daltalio.api.url", DaltalioApi.isDevelopment() ? API_URL_DEVELOPMENT : API_URL_PRODUCTION);
    }

    /**
     * Get the current API url based on the environment
     * @return URL for api calls
     */
    public static String getApiUrl() {
        // Only the base URL is returned; API_VERSION is not appended.
        return getPlainUrl();
    }
}
