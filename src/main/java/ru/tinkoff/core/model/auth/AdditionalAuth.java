package ru.tinkoff.core.model.auth;

/**
 * Getter names differ from field names. Serialized keys follow the fields, not the getters.
 */
public class AdditionalAuth {

    /**
     * Необходимость повторной регистрации.
     */
    private boolean needRegister;

    /**
     * Требуется ли заполнять логин
     */
    private boolean needLogin;

    /**
     * Требуется ли заполнять пароль
     */
    private boolean needPassword;

    public boolean isRegistrationRequired() {
        return needRegister;
    }

    public boolean isLoginRequired() {
        return needLogin;
    }

    public boolean isPasswordRequired() {
        return needPassword;
    }

}
