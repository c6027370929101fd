/*
 * Expanded smart-fields screen whose API configurator sends the library's requests to the
 * application's base URL. The URL is read from Glue and parsed into a Uri on every call, so a
 * changed value is picked up. No per-request parameters are added.
 */
package ru.tinkoff.telegram.mt.smartfields;

import android.net.Uri;

import java.util.Map;

import ru.tinkoff.core.smartfields.api.ApiExpandedSmartFieldsActivity;
import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;
import ru.tinkoff.telegram.mt.Glue;

public class ExpandedActivity extends ApiExpandedSmartFieldsActivity
{
    public ExpandedActivity()
    {
        super();
    }

    @Override
    public SmartFieldsApiConfigurator createApiConfigurator()
    {
        return new SmartFieldsApiConfigurator()
        {
            @Override
            public Uri getApiBaseUrl()
            {
                return Uri.parse(Glue.getApiBaseUrl());
            }

            @Override
            public Map getRequestParameters(final String requestName)
            {
                // Always null, whatever the request, so no per-request parameters are supplied here.
                return null;
            }
        };
    }
}
