/*
 * Each constant pairs a what-code, which Async copies onto the result so handlers can tell
 * requests apart, with the wire name appended to the API base URL and the parameter names.
 * prepare() zips its values onto those names; for example, REQUEST_CONFIRM.prepare(ticket, code)
 * sends operationTicket and code.
 */
package ru.tinkoff.telegram.mt.network;

/**
 * The bank API's requests: what-code, wire name and parameter names in the order prepare() takes
 * the values.
 */
public class Requests {

    public static final Request REQUEST_SIGN_UP = new Request(900, "sign_up", "phone");
    /**
     * Requests without parameter names take no values; the session is added at build time.
     */
    public static final Request REQUEST_SESSION = new Request(901, "session");
    public static final Request REQUEST_MOBILE_SAVE_PIN = new Request(902, "mobile_save_pin", "pinHash", "oldPinHash");
    public static final Request REQUEST_MOBILE_AUTH = new Request(903, "mobile_auth", "pinHash", "oldSessionId");
    public static final Request REQUEST_GET_CONFIRMATION_CODE = new Request(904, "get_confirmation_code", "operationTicket");
    public static final Request REQUEST_ATTACH_CARD = new Request(907, "attach_card", "cardNumber", "expiryDate", "securityCode");
    public static final Request REQUEST_DETACH_CARD = new Request(908, "detach_card", "cardId");
    public static final Request REQUEST_ACCOUNTS_FLAT = new Request(909, "accounts_flat");
    public static final Request REQUEST_SET_LINKED_CARD_PRIMARY = new Request(910, "set_linked_card_primary", "cardId");
    public static final Request REQUEST_PING = new Request(914, "ping");
    public static final Request REQUEST_CONFIRM = new Request(915, "confirm", "operationTicket", "code");
    public static final Request REQUEST_CONFIG = new Request(916, "config");
    public static final Request REQUEST_ADD_APPLICATION = new Request(919, "add_application");

    public static class Request {
        private final int what;
        private final String name;
        private final String[] paramNames;

        Request(int what, String name, String... paramNames) {
            this.what = what;
            this.name = name;
            this.paramNames = paramNames;
        }

        /**
         * Values go with the parameter names in order; a null value is not sent.
         */
        public Network.RequestBuilder prepare(String... values) {
            // Pairing stops at the shorter array, so extra values are dropped and names without a
            // value are not sent.
            return new Network.RequestBuilder(what, name, paramNames, values);
        }
    }
}
