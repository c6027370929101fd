// Part of the stand-in bank server (StandInServer): the bank API's requests over in-memory sessions,
// users (by phone), cards and pending confirmations. Codes "sent by SMS" are printed on the console.
package stubs.server;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Bank {

    private static final Random RANDOM = new SecureRandom();

    private final StandInServer server;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Operation> operations = new HashMap<>();
    private int cards;
    private int applications;

    private static class Session {
        String phone;
        boolean authorized;
    }

    private static class User {
        String pinHash;
        final List<Map<String, Object>> cards = new ArrayList<>();
    }

    /**
     * An operation waiting for its code: by SMS, or for 3-D Secure the ACS password, after which
     * the ACS issues paRes.
     */
    private static class Operation {
        final String ticket = UUID.randomUUID().toString();
        final String name;
        final Map<String, String> params;
        final String code;
        String paRes;

        Operation(String name, Map<String, String> params, String code) {
            this.name = name;
            this.params = params;
            this.code = code;
        }
    }

    Bank(StandInServer server) {
        this.server = server;
        server.handle("config", p -> ok(JsonParser.parseString(config().replace("%{base}", server.getBase()))));
        server.handle("session", p -> {
            String id = UUID.randomUUID().toString();
            sessions.put(id, new Session());
            return ok(id);
        });
        server.handle("sign_up", this::signUp);
        server.handle("get_confirmation_code", p -> {
            Operation op = operations.get(p.get("operationTicket"));
            return op == null ? fail("WRONG_OPERATION_TICKET", "No such operation") : ok(op.code);
        });
        server.handle("confirm", this::confirm);
        server.handle("mobile_save_pin", this::savePin);
        server.handle("mobile_auth", this::mobileAuth);
        server.handle("attach_card", this::attachCard);
        server.handle("acs", this::acs);
        server.handle("accounts_flat", p -> user(p) == null ? notAuthenticated() : ok(user(p).cards));
        server.handle("detach_card", p -> changeCard(p, true));
        server.handle("set_linked_card_primary", p -> changeCard(p, false));
        server.handle("add_application", this::addApplication);
        server.handle("ping", p -> sessions.containsKey(p.get("sessionid")) ? ok(null) : notAuthenticated());
    }

    static Map<String, Object> ok(Object payload) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCode", "OK");
        answer.put("payload", payload);
        return answer;
    }

    static Map<String, Object> fail(String resultCode, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCode", resultCode);
        answer.put("errorMessage", message);
        answer.put("trackingId", "TRK-" + Long.toHexString(RANDOM.nextLong()).toUpperCase());
        System.out.println("[bank] " + resultCode + ": " + message + " (" + answer.get("trackingId") + ")");
        return answer;
    }

    private static Map<String, Object> notAuthenticated() {
        return fail("NOT_AUTHENTICATED", "Please sign in first");
    }

    private static String config() throws Exception {
        try (InputStream in = Bank.class.getResourceAsStream("/stubs/config.json")) {
            return new String(StandInServer.read(in), StandardCharsets.UTF_8);
        }
    }

    private static String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The user of an authorized session, or null.
     */
    private User user(Map<String, String> p) {
        Session session = sessions.get(p.get("sessionid"));
        return session != null && session.authorized ? users.get(session.phone) : null;
    }

    private Map<String, Object> waiting(Operation op, String type, Map<String, Object> data) {
        operations.put(op.ticket, op);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCode", "WAITING_CONFIRMATION");
        answer.put("errorMessage", "The operation needs confirmation");
        answer.put("operationTicket", op.ticket);
        answer.put("confirmations", Collections.singletonList(type));
        answer.put("confirmationData", Collections.singletonMap(type, data));
        return answer;
    }

    private Object signUp(Map<String, String> p) {
        if (!sessions.containsKey(p.get("sessionid"))) return notAuthenticated();
        String phone = p.get("phone");
        // E.164 numbers may have fewer than 11 digits with their country code, and such numbers
        // are refused here.
        if (phone == null || !phone.matches("\\+?\\d{11,15}")) {
            return fail("INVALID_REQUEST_DATA", "Enter the phone number with its country code, e.g. +79161234567");
        }
        Operation op = new Operation("sign_up", p, code(4));
        System.out.println("[bank] SMS to " + phone + ": your sign-up code is " + op.code);
        return waiting(op, "SMSBYID", Collections.<String, Object>singletonMap("codeLength", 4));
    }

    private Object confirm(Map<String, String> p) {
        Operation op = operations.get(p.get("operationTicket"));
        if (op == null || !op.params.get("sessionid").equals(p.get("sessionid"))) {
            return fail("WRONG_OPERATION_TICKET", "No such operation in this session");
        }
        String expected = "attach_card".equals(op.name) ? op.paRes : op.code;
        if (expected == null || !expected.equals(p.get("code"))) {
            return fail("WRONG_CONFIRMATION_CODE", "Wrong confirmation code");
        }
        operations.remove(op.ticket);
        Session session = sessions.get(p.get("sessionid"));
        if ("sign_up".equals(op.name)) {
            session.phone = op.params.get("phone");
            session.authorized = true;
            if (!users.containsKey(session.phone)) users.put(session.phone, new User());
            return ok(null);
        }
        User user = users.get(session.phone);
        String number = digits(op.params.get("cardNumber"));
        String expiry = digits(op.params.get("expiryDate"));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", "card-" + ++cards);
        card.put("pan", number.substring(0, 6) + number.substring(6, number.length() - 4).replaceAll(".", "*")
                + number.substring(number.length() - 4));
        card.put("expiration", expiry.substring(0, 2) + "/" + expiry.substring(2));
        card.put("primary", user.cards.isEmpty());
        user.cards.add(card);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("card", card);
        payload.put("paymentId", "PAY-" + code(10));
        return ok(payload);
    }

    private Object savePin(Map<String, String> p) {
        User user = user(p);
        if (user == null) return notAuthenticated();
        String pin = p.get("pinHash");
        String old = p.get("oldPinHash");
        if (pin == null || !pin.matches("[0-9a-f]{32}")) return fail("INVALID_REQUEST_DATA", "No PIN given");
        if (old != null && user.pinHash != null && !user.pinHash.equals(old)) {
            return fail("WRONG_PIN_CODE", "The current PIN is wrong");
        }
        user.pinHash = pin;
        return ok(null);
    }

    private Object mobileAuth(Map<String, String> p) {
        Session old = sessions.get(p.get("oldSessionId"));
        User user = old == null || old.phone == null ? null : users.get(old.phone);
        if (user == null) return fail("NOT_AUTHENTICATED", "Unknown session, please sign up again");
        if (user.pinHash == null) return fail("PIN_IS_NOT_SET", "No PIN is set, please sign up again");
        if (!user.pinHash.equals(p.get("pinHash"))) return fail("WRONG_PIN_CODE", "Wrong PIN");
        Session session = new Session();
        session.phone = old.phone;
        session.authorized = true;
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        return ok(id);
    }

    private Object attachCard(Map<String, String> p) {
        if (user(p) == null) return notAuthenticated();
        String number = digits(p.get("cardNumber"));
        String expiry = digits(p.get("expiryDate"));
        String cvc = p.get("securityCode");
        // Only a three-digit security code passes, so cards whose schemes use a four-digit code
        // are refused here.
        String problem = number.length() < 13 || number.length() > 19 || !luhn(number) ? "The card number is wrong"
                : !valid(expiry) ? "The card has expired or its expiry date is wrong"
                : cvc == null || !cvc.matches("\\d{3}") ? "The CVC must be three digits" : null;
        if (problem != null) return fail("INVALID_REQUEST_DATA", problem);
        Operation op = new Operation("attach_card", p, code(6));
        System.out.println("[bank] SMS: 3-D Secure password for card *" + number.substring(number.length() - 4)
                + " is " + op.code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", server.getBase() + "acs");
        data.put("merchantData", op.ticket);
        // PaReq is a random token that the ACS here never reads, whereas in 3-D Secure 1.0 the ACS
        // decodes PaReq to learn the purchase it is authenticating.
        data.put("requestSecretCode", "PaReq-" + code(12));
        return waiting(op, "3DSecure", data);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    /**
     * "MMYY" (from "MM/YY" or "MMYY") of a month not yet past.
     */
    private static boolean valid(String expiry) {
        if (expiry.length() != 4) return false;
        int month = Integer.parseInt(expiry.substring(0, 2));
        return month >= 1 && month <= 12
                && !YearMonth.of(2000 + Integer.parseInt(expiry.substring(2)), month).isBefore(YearMonth.now());
    }

    /**
     * The issuer's 3-D Secure page: asks for the password (MD, PaReq and TermUrl posted to it), then
     * posts MD and PaRes back to TermUrl, where PaRes is also in the URL's query.
     */
    private Object acs(Map<String, String> p) throws Exception {
        Operation op = operations.get(p.get("MD"));
        String term = p.get("TermUrl");
        if (op == null || !"attach_card".equals(op.name) || term == null) {
            return new StandInServer.Html("<html><body><p>Unknown operation</p></body></html>");
        }
        String password = p.get("password");
        if (op.code.equals(password)) {
            // PaRes here is a random token that confirm compares as plain text, whereas in 3-D
            // Secure 1.0 it is a signed XML message, compressed and base64-encoded.
            op.paRes = "PaRes-" + code(12);
            String action = term + (term.contains("?") ? "&" : "?") + "MD=" + URLEncoder.encode(op.ticket, "UTF-8")
                    + "&PaRes=" + URLEncoder.encode(op.paRes, "UTF-8");
            return new StandInServer.Html("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                    + escape(action) + "\">" + hidden("MD", op.ticket) + hidden("PaRes", op.paRes)
                    + "<button>Continue</button></form></body></html>");
        }
        String note = password == null ? "Enter the password sent to you by SMS." : "Wrong password, try again.";
        return new StandInServer.Html("<html><body><h3>3-D Secure: stand-in bank</h3><p>" + note
                + "</p><form method=\"post\" action=\"acs\">" + hidden("MD", op.ticket) + hidden("TermUrl", term)
                + "<input name=\"password\" inputmode=\"numeric\"><button>Confirm</button></form></body></html>");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Object changeCard(Map<String, String> p, boolean detach) {
        User user = user(p);
        if (user == null) return notAuthenticated();
        Map<String, Object> card = null;
        for (Map<String, Object> c : user.cards) {
            if (c.get("id").equals(p.get("cardId"))) card = c;
        }
        if (card == null) return fail("NO_DATA_FOUND", "No such card");
        if (detach) {
            user.cards.remove(card);
            if (Boolean.TRUE.equals(card.get("primary")) && !user.cards.isEmpty()) user.cards.get(0).put("primary", true);
        } else {
            for (Map<String, Object> c : user.cards) {
                c.put("primary", c == card);
            }
        }
        return ok(user.cards);
    }

    private Object addApplication(Map<String, String> p) {
        List<String> errors = new ArrayList<>();
        if (blank(p.get("fullName"))) errors.add("Enter your full name");
        if (blank(p.get("phone"))) errors.add("Enter your phone number");
        Map<String, Object> result = new LinkedHashMap<>();
        if (errors.isEmpty()) {
            result.put("id", "APP-" + ++applications);
            System.out.println("[bank] application " + result.get("id") + ": " + p);
        }
        result.put("errors", errors);
        return ok(result);
    }
}
