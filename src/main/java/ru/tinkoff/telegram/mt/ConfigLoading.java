/*
 * Fetches a config on a background thread and hands it to the given app part, trying the server
 * response's payload first, then a previously saved config, then JSON bundled in raw resources.
 * The value passed to setConfig may be null when every source fails.
 */
package ru.tinkoff.telegram.mt;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.telegram.mt.entities.MtConfig;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.parse.DefaultParsers;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;

/**
 * This class is responsible for loading configs from the server, falling back to
 * previously saved preferences or the app's local resources.
 */

public class ConfigLoading {

    /**
     * Returns at once; the config is set later from a new thread, not before this call returns.
     */
    public static void loadConfig(final MtAppPart mtAppPart) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final BaseResult baseResult = Network.execute(
                            Requests.REQUEST_CONFIG.prepare().buildOn(mtAppPart),
                            DefaultParsers.BASE_RESULT_PARSER);

                    final JSONObject jsonObject = baseResult.getSource().optJSONObject("payload");
                    // A response lacking a payload object is routed to the same fallback path as a
                    // network or parsing failure.
                    if (jsonObject == null) throw new JSONException("Empty config from server");
                    final MtConfig config = new MtConfig(jsonObject);
                    mtAppPart.setConfig(config);

                } catch (Exception e) {
                    MtConfig config = readConfigFromPreferences(mtAppPart);
                    // A non-null saved config takes precedence over the bundled resource.
                    if (config == null) config = readConfigFromResources(mtAppPart);
                    mtAppPart.setConfig(config);
                }
            }
        }).start();
    }

    private static MtConfig readConfigFromPreferences(MtAppPart mtAppPart) {
        return mtAppPart.restorePreviousConfig();
    }

    private static MtConfig readConfigFromResources(MtAppPart mtAppPart) {
        MtConfig config = null;
        try (InputStreamReader isr = new InputStreamReader(mtAppPart.getResources().openRawResource(R.raw.config));
             BufferedReader reader = new BufferedReader(isr)) {
            StringBuilder text = new StringBuilder();
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // between tokens carry no meaning.
            String line = reader.readLine();
            while (line != null) {
                text.append(line);
                line = reader.readLine();
            }
            final JSONObject jsonObject = new JSONObject(text.toString());
            config = new MtConfig(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
