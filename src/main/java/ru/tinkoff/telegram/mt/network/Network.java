package ru.tinkoff.telegram.mt.network;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.base.IConverter;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;

/**
 * Sends a request as a form-encoded POST to the API base URL followed by the request's name.
 */
public class Network {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Runs the request on the calling thread and parses the answer's body. A failed call or an
     * HTTP status other than 2xx throws IOException.
     */
    public static <T> T execute(RequestImpl request, IConverter<String, T> parser) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (param.getValue() != null) {
                body.add(param.getKey(), param.getValue());
            }
        }
        Request httpRequest = new Request.Builder()
                .url(Glue.getApiBaseUrl() + request.name)
                .post(body.build())
                .build();
        try (Response response = CLIENT.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.name);
            }
            return parser.convert(response.body().string());
        }
    }

    /**
     * A request's values, ready to be built with or without the current session.
     */
    public static class RequestBuilder {
        private final int what;
        private final String name;
        private final Map<String, String> params = new LinkedHashMap<>();

        RequestBuilder(int what, String name, String[] paramNames, String[] values) {
            this.what = what;
            this.name = name;
            for (int i = 0; i < paramNames.length && i < values.length; i++) {
                params.put(paramNames[i], values[i]);
            }
        }

        /**
         * Adds the current session id as "sessionid" when there is one.
         */
        public RequestImpl buildOn(Context context) {
            RequestImpl request = buildAnonymousOn(context);
            request.params.put("sessionid", MtAppPart.getMtAppInstance(context).getSessionId());
            return request;
        }

        public RequestImpl buildAnonymousOn(Context context) {
            return new RequestImpl(what, name, new LinkedHashMap<>(params));
        }
    }

    public static class RequestImpl {
        private final int what;
        private final String name;
        private final Map<String, String> params;
        private String association;
        private Bundle additions;
        private int argument;
        private boolean showDialog;

        RequestImpl(int what, String name, Map<String, String> params) {
            this.what = what;
            this.name = name;
            this.params = params;
        }

        public int getWhat() {
            return what;
        }

        /**
         * Adds parameters beyond the request's own, e.g. the application's sending parameters.
         */
        public void addParams(Map<String, String> extra) {
            params.putAll(extra);
        }

        public String getAssociation() {
            return association;
        }

        public void setAssociation(String association) {
            this.association = association;
        }

        public Bundle getAdditions() {
            return additions;
        }

        public void setAdditions(Bundle additions) {
            this.additions = additions;
        }

        public int getArgument() {
            return argument;
        }

        /**
         * For a confirm request: the what-code of the operation it confirms.
         */
        public void setArgument(int argument) {
            this.argument = argument;
        }

        public boolean isShowDialog() {
            return showDialog;
        }

        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }
    }
}
