/*
 * Fetches bank suggestions for the typed text from the server's find_bank endpoint and shows them
 * in a list. performQuery builds the URL from the base URI, a limit of 10, the query and any extra
 * parameters from the configurator. It sends the request synchronously, reads the "payload" array
 * of the JSON reply as FullBankInfo items and wraps each one in a BankInfoSuggest. The adapter
 * receives that list through setSuggestResults. Each view holder stores the bank info as its root
 * view's tag, so suggestFromView returns a FullBankInfo rather than the wrapper.
 */
package ru.tinkoff.core.smartfields.api.suggest;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import ru.tinkoff.core.log.Logger;
import ru.tinkoff.core.smartfields.api.R;
import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;
import ru.tinkoff.core.smartfields.api.model.FullBankInfo;
import ru.tinkoff.core.smartfields.suggest.SuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestProvider;
import ru.tinkoff.core.smartfields.suggest.SuggestViewHolder;

public class BankInfoSuggestProvider extends ApiSuggestProvider {

    private static final String TAG = BankInfoSuggestProvider.class.getSimpleName();
    private static final String REQUEST_FIND_BANK = "find_bank";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_SEARCH_STRING = "searchString";

    private static final int SUGGESTS_LIMIT = 10;

    private final Gson gson = new Gson();

    public static class BankInfoSuggest {

        private final FullBankInfo bankInfo;

        public BankInfoSuggest(FullBankInfo bankInfo) {
            this.bankInfo = bankInfo;
        }

        public FullBankInfo getBankInfo() {
            return bankInfo;
        }

        /**
         * String concatenation turns a null bank name into the text "null", the same text shown
         * when bankInfo itself is null.
         */
        @Override
        public String toString() {
            return bankInfo == null ? "null" : "" + bankInfo.getName();
        }
    }

    public static class BankInfoSuggestAdapter extends SuggestAdapter {

        private List<BankInfoSuggest> suggests;

        protected BankInfoSuggestAdapter(SuggestAdapterCallback callback) {
            super(callback);
        }

        /**
         * Unchecked cast. performQuery either stores a List of BankInfoSuggest here or, when the
         * reply has no payload, leaves the object unassigned; getItemCount counts a null list as
         * zero items.
         */
        @Override
        protected void setSuggestResults(Object result) {
            suggests = (List<BankInfoSuggest>) result;
        }

        @Override
        public SuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.core_item_suggest_with_description, parent, false);
            return new BankInfoSuggestViewHolder(itemView);
        }

        /**
         * bindData ignores a null suggest or one without bank info, leaving the holder's texts and
         * tag as they were.
         */
        @Override
        public void onBindViewHolder(SuggestViewHolder holder, int position) {
            ((BankInfoSuggestViewHolder) holder).bindData(suggests.get(position));
        }

        @Override
        public int getItemCount() {
            return suggests != null ? suggests.size() : 0;
        }

        private class BankInfoSuggestViewHolder extends SuggestViewHolder {

            private TextView bankTitleView;
            private TextView bankCodeView;

            public BankInfoSuggestViewHolder(View itemView) {
                super(itemView, BankInfoSuggestAdapter.this);

                bankTitleView = (TextView) itemView.findViewById(R.id.title);
                bankCodeView = (TextView) itemView.findViewById(R.id.value);
            }

            /**
             * Returns the FullBankInfo that bindData put in the tag, or null if bindData never set
             * one on this view.
             */
            @Override
            protected Object suggestFromView(View itemView) {
                return itemView.getTag();
            }

            void bindData(BankInfoSuggest suggest) {
                if (suggest != null && suggest.getBankInfo() != null) {
                    getRootView().setTag(suggest.getBankInfo());

                    bankTitleView.setText(suggest.getBankInfo().getName());
                    bankCodeView.setText(suggest.getBankInfo().getBankIdentificationCode());
                }
            }
        }

    }

    public BankInfoSuggestProvider(SmartFieldsApiConfigurator apiConfigurator) {
        super(apiConfigurator);
    }

    @Override
    public SuggestAdapter createAdapter(Context context, SuggestAdapterCallback callback) {
        return new BankInfoSuggestAdapter(callback);
    }

    /**
     * A null or empty query returns an empty list at once, without any network call.
     */
    @Override
    protected SuggestsResults performQuery(Query q) {
        SuggestsResults result = new SuggestsResults();
        if (q != null && !TextUtils.isEmpty(q.query)) {

            // Uri.Builder encodes the values; for the query "abc" the path and query become
            // .../find_bank?limit=10&searchString=abc.
            Uri.Builder requestUri = getBaseUri().buildUpon()
                    .appendPath(REQUEST_FIND_BANK)
                    .appendQueryParameter(PARAM_LIMIT, String.valueOf(SUGGESTS_LIMIT))
                    .appendQueryParameter(PARAM_SEARCH_STRING, q.query);
            // Extra parameters are added after the fixed ones; a key that repeats limit or
            // searchString adds a second value rather than replacing the first.
            Map<String, String> additionalParams = getApiConfigurator().getRequestParameters(REQUEST_FIND_BANK);
            if (additionalParams != null) {
                for (String key : additionalParams.keySet()) {
                    requestUri.appendQueryParameter(key, additionalParams.get(key));
                }
            }

            Request request = new Request.Builder()
                    .url(requestUri.toString())
                    .build();

            try {
                // execute() blocks the calling thread until the reply arrives.
                Response response = getHttpClient().newCall(request).execute();
                // A reply that is not a JSON object, or an empty body (fromJson gives null, so the
                // cast fails at get), raises a RuntimeException that the catch below handles.
                JsonElement jel = gson.fromJson(response.body().string(), JsonObject.class);
                JsonElement jPayload = ((JsonObject)jel).get("payload");
                // A missing "payload" key gives a null element, which Gson maps to a null list, so
                // the branch below is skipped.
                List<FullBankInfo> bankInfoList = gson.fromJson(jPayload,
                        new TypeToken<List<FullBankInfo>>(){}.getType());

                if (bankInfoList != null) {
                    List<BankInfoSuggest> suggests = new ArrayList<>(bankInfoList.size());
                    for (FullBankInfo bankInfo : bankInfoList) {
                        suggests.add(new BankInfoSuggest(bankInfo));
                    }
                    result.object = suggests;
                }
            } catch (final IOException | RuntimeException e) {
                Logger.e(TAG, "", e);
                result.object = new ArrayList<BankInfoSuggest>();
            }
        } else {
            result.object = new ArrayList<BankInfoSuggest>();
        }

        return result;
    }
}
