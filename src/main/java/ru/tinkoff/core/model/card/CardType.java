/*
 * Card payment-system kinds, plus an UNKNOWN constant.
 */
package ru.tinkoff.core.model.card;

public enum CardType {
    VISA,
    MASTER_CARD,
    MAESTRO,
    UNKNOWN
}
