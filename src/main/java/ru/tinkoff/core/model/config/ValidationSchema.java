package ru.tinkoff.core.model.config;

import java.io.Serializable;

/**
 * A validation rule of the config, keyed by name in Configs.getValidation(); nothing reads its
 * content yet.
 */
public class ValidationSchema implements Serializable {
}
