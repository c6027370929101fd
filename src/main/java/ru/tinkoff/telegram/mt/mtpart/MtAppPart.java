package ru.tinkoff.telegram.mt.mtpart;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.json.JSONObject;

import ru.tinkoff.telegram.mt.ConfigLoading;
import ru.tinkoff.telegram.mt.entities.MtConfig;
import ru.tinkoff.telegram.mt.utils.Analytics;

/**
 * The money-transfer module inside the host app: one per process, over the application context.
 * Keeps the config, the API session and the request dispatcher.
 */
public class MtAppPart extends ContextWrapper {

    private static final String KEY_CONFIG = "config";
    private static final String KEY_OLD_SESSION = "old_session";

    private static MtAppPart instance;

    private final SharedPreferences prefs;
    private final Async async = new Async();
    private volatile MtConfig config;
    private volatile String sessionId;
    private volatile boolean authorized;

    /**
     * The first call creates the module: it starts Analytics and the config loading.
     */
    public static synchronized MtAppPart getMtAppInstance(Context context) {
        if (instance == null) {
            instance = new MtAppPart(context.getApplicationContext());
            Analytics.getInstance(instance).init();
            ConfigLoading.loadConfig(instance);
        }
        return instance;
    }

    private MtAppPart(Context base) {
        super(base);
        prefs = getSharedPreferences("mt_app_part", MODE_PRIVATE);
    }

    public Async getAsync() {
        return async;
    }

    public boolean isConfigReady() {
        return getConfig() != null;
    }

    public MtConfig getConfig() {
        return config;
    }

    /**
     * Saves a non-null config for restorePreviousConfig() first, then makes it visible. Callable
     * from any thread.
     */
    public void setConfig(MtConfig config) {
        if (config != null) {
            prefs.edit().putString(KEY_CONFIG, config.createJson().toString()).apply();
        }
        this.config = config;
    }

    /**
     * The last saved config, or null when none was saved or it no longer parses.
     */
    public MtConfig restorePreviousConfig() {
        String saved = prefs.getString(KEY_CONFIG, null);
        try {
            return saved == null ? null : new MtConfig(new JSONObject(saved));
        } catch (Exception e) {
            return null;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * An authorized session is also saved as the old session, with which a later run signs in
     * by PIN (mobile auth).
     */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
        if (authorized && sessionId != null) {
            prefs.edit().putString(KEY_OLD_SESSION, sessionId).apply();
        }
    }

    public String getOldSession() {
        return prefs.getString(KEY_OLD_SESSION, null);
    }

    public boolean hasOldSession() {
        return getOldSession() != null;
    }
}
