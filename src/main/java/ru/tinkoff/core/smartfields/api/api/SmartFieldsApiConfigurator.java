package ru.tinkoff.core.smartfields.api.api;

import android.net.Uri;

import java.util.Map;

/**
 * Interface that is used by SmartFields with API calls (such as BikSmartField) to determine which API
 * endpoint to call. Should be supplied by the Form supplements (an instance of ApiFieldSupplements).
 */
public interface SmartFieldsApiConfigurator {
    /**
     * Returns name-value pairs of additional GET-parameters (for example, credentials such as
     * client_id) to be appended to the request with the given name.
     *
     * @param requestName name of request, for example bank_info.
     * @return a map of all additional parameters to be appended to the request for specified endpoint,
     * or null if there are none.
     */
    Map<String, String> getRequestParameters(String requestName);

    /**
     * Returns instance of Uri class containing base for all the requests.
     *
     * @return base url of API. Should be not null.
     */
    Uri getApiBaseUrl();
}
