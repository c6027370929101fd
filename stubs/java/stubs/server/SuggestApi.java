// Stand-in for the smart-fields API server: find_bank, bank_info and get_popular_names, answered as
// {"payload": ...} from stubs/banks.json and stubs/names.json. Other parameters are accepted and ignored.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SuggestApi {

    private SuggestApi() {
    }

    public static void register(StandInServer server) {
        List<Map<String, String>> banks = load("/stubs/banks.json", new TypeToken<List<Map<String, String>>>() {});
        Map<String, List<Map<String, String>>> names = load("/stubs/names.json",
                new TypeToken<Map<String, List<Map<String, String>>>>() {});

        server.handle("find_bank", p -> {
            String text = lower(p.get("searchString"));
            int limit = Integer.parseInt(p.get("limit"));
            List<Object> found = new ArrayList<>();
            for (Map<String, String> bank : banks) {
                if (found.size() < limit && (lower(bank.get("name")).contains(text) || bank.get("bik").contains(text))) {
                    found.add(bankInfo(bank));
                }
            }
            return payload(found);
        });
        server.handle("bank_info", p -> {
            for (Map<String, String> bank : banks) {
                if (bank.get("bik").equals(p.get("bik"))) {
                    return payload(bankInfo(bank));
                }
            }
            return payload(null);
        });
        server.handle("get_popular_names", p -> {
            String start = lower(p.get("name"));
            String gender = p.get("gender");
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> name : names.getOrDefault(p.get("type"), Collections.emptyList())) {
                if (lower(name.get("value")).startsWith(start) && (gender == null || gender.equals(name.get("gender")))) {
                    found.add(name);
                }
            }
            return payload(found);
        });
    }

    /**
     * FullBankInfo's shape: the code and the account are objects ({"code": ...}, {"value": ...}).
     */
    private static Map<String, Object> bankInfo(Map<String, String> bank) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", bank.get("name"));
        info.put("bankIdentificationCode", Collections.singletonMap("code", bank.get("bik")));
        info.put("correspondentAccount", Collections.singletonMap("value", bank.get("correspondentAccount")));
        return info;
    }

    private static Map<String, Object> payload(Object payload) {
        return Collections.singletonMap("payload", payload);
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static <T> T load(String path, TypeToken<T> type) {
        try (Reader in = new InputStreamReader(SuggestApi.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
