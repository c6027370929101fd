package ru.tinkoff.core.model.operation;

/**
 * Kind of payment a provider group serves (ProviderGroup "paymentType"). Its wire values are not
 * known from this code, so no constants are declared; an unknown value reads as null.
 */
public enum OperationType {
}
