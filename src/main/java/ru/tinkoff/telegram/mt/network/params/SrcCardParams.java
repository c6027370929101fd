package ru.tinkoff.telegram.mt.network.params;

/**
 * The source card's data as the attach-card request sends it.
 */
public class SrcCardParams {

    public String cardNumber;
    public String expiryDate;
    public String securityCode;

    public SrcCardParams(String cardNumber, String expiryDate, String securityCode) {
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.securityCode = securityCode;
    }
}
