/*
 * Getter-only view of app configuration, exposing nested config objects and string-keyed maps of
 * validation schemas and confirmation labels.
 */
package ru.tinkoff.core.model.config;

import java.util.HashMap;

public interface Configs {

    Compatibility getCompatibility();

    String getCleanCacheTime();

    String get3DSRedirectUrl();

    DateFormat getDateFormat();

    HashMap<String, ValidationSchema> getValidation();

    HashMap<String, String> getConfirmationLabels();

}
