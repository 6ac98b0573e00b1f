/*
 * Feeds locality suggestions to an autocomplete field from either a remote HTTP endpoint or the
 * Google Places SDK. The choice is made on each filter run by AppController's
 * useRemoteAutocomplete flag. Both paths build NBAutoCompletePrediction objects with full, primary
 * and secondary text and a place id. The remote path falls back to the Places SDK when its
 * response is a marker value or the request fails. As in a standard Filter, performFiltering runs
 * on a worker thread and publishResults swaps predictions on the UI thread, where getCount,
 * getItem and getView read it.
 */
package com.selrezo.zallanex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Places;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.model.NBAutoCompletePrediction;
import com.selrezo.zallanex.utilities.ApiUrls;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoBrokerAutocompleteAdapter extends ArrayAdapter<NBAutoCompletePrediction> implements Filterable {
    static final String TAG = NoBrokerAutocompleteAdapter.class.getSimpleName();
    String page = "androidApp";
    Context context;
    private ArrayList<NBAutoCompletePrediction> predictions;

    public NoBrokerAutocompleteAdapter(Context context, int textViewResourceId, String page) {
        super(context, textViewResourceId);
        this.context = context;
        this.page = page;
    }

    /**
     * Input shorter than two characters returns an empty list with no fallback. Otherwise the
     * method waits up to 60 seconds for the remote reply. A failure or a marker response then runs
     * queryPlacesPredictions, which can wait up to another minute.
     */
    private ArrayList<NBAutoCompletePrediction> fetchRemotePredictions(String text) {
        ArrayList<NBAutoCompletePrediction> resultList = new ArrayList<>();
        if (text.length() < 2) {
            return resultList;
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        try {
            // The hint is URL-encoded as UTF-8, so "ab c" becomes "ab+c". The selected city's key
            // is lower-cased before it replaces "@city".
            String url = ApiUrls.LOCALITY_AUTOCOMPLETE_URL.replace("@hint", URLEncoder.encode(text, "UTF-8")).
                    replace("@city", SharedPrefs.getSelectedCity().getKeyWithNullCheck().toLowerCase()).
                    replace("@page", page);
            CrashlyticsLogger.logInfo(TAG, "request: " + url);
            // The same future serves as success and error listener, so future.get either returns
            // the body or throws ExecutionException.
            StringRequest request = new StringRequest(url, future, future);
            AppController.getInstance().addToRequestQueue(request);
            try {
                String response = future.get(60, TimeUnit.SECONDS);
                // The markers "NO_RESULT", "{}" and "[]" are matched ignoring case, and each one
                // sends control on to the Places fallback.
                if (!TextUtils.isEmpty(response) && !response.equalsIgnoreCase("NO_RESULT") && !response.equalsIgnoreCase("{}") &&
                        !response.equalsIgnoreCase("[]")) {
                    // If the body has no "predictions" array, optJSONArray returns null. The
                    // exception that follows is logged and the Places fallback runs.
                    JSONArray predictions = new JSONObject(response).optJSONArray("predictions");
                    for (int index = 0; index < predictions.length(); index++) {
                        NBAutoCompletePrediction prediction = new NBAutoCompletePrediction();
                        // An empty or missing "description" falls back to "name"; if both are
                        // absent, the full text is "".
                        String fullText = predictions.optJSONObject(index).optString("description", "");
                        if (TextUtils.isEmpty(fullText)) {
                            fullText = predictions.optJSONObject(index).optString("name");
                        }
                        prediction.setFullText(fullText);
                        // Entries without structured formatting (name-only ones) show their full text.
                        JSONObject formatting = predictions.optJSONObject(index).optJSONObject("structured_formatting");
                        // For example, {"name":"X"} with no structured_formatting gives full text
                        // "X", primary "X" and secondary "".
                        prediction.setPrimaryText(formatting != null ? formatting.optString("main_text") : fullText);
                        prediction.setSecondaryText(formatting != null ? formatting.optString("secondary_text") : "");
                        prediction.setPlaceId(predictions.optJSONObject(index).optString("place_id"));
                        resultList.add(prediction);
                    }
                    CrashlyticsLogger.logInfo(TAG, "response : " + response);
                    // A body such as {"predictions":[]} matches none of the markers, so it returns
                    // an empty list here without trying the Places SDK.
                    return resultList;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // Exceptions are only logged; control then falls through to the Places fallback
                // below.
                CrashlyticsLogger.logException(e);
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return queryPlacesPredictions(text); // fall back to the Google Places SDK
    }

    /**
     * Uses the same type filter, country and city bounds as the remote path's fallback. Each
     * result is copied into an NBAutoCompletePrediction as plain strings, and the place types are
     * copied too. Returns an empty list for input under two characters or on any failure.
     */
    private ArrayList<NBAutoCompletePrediction> queryPlacesPredictions(String text) {
        ArrayList<NBAutoCompletePrediction> resultList = new ArrayList<>();
        try {

            CrashlyticsLogger.logWarning(TAG, "autocomplete input " + text);

            if (text.length() < 2)
                return resultList;

            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1005)
                    .setCountry("IN")
                    .build();

            GeoDataClient client = Places.getGeoDataClient(context);

            Task<AutocompletePredictionBufferResponse> task = client.getAutocompletePredictions(text, SharedPrefs.getSelectedCity().getOriginBounds(), typeFilter);

            // blocks the filter thread for up to a minute
            AutocompletePredictionBufferResponse results =
                    Tasks.await(task, 60, TimeUnit.SECONDS);

            CrashlyticsLogger.logWarning(TAG, "Query completed. Received " + results.getCount() + " predictions.");

            Iterator<AutocompletePrediction> iterator = results.iterator();

            // The fields are copied out as strings before release() frees the response buffer, so
            // the stored items do not depend on it.
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                NBAutoCompletePrediction nbAutoCompletePrediction = new NBAutoCompletePrediction();
                nbAutoCompletePrediction.setFullText(prediction.getFullText(null).toString());
                nbAutoCompletePrediction.setPrimaryText(prediction.getPrimaryText(null).toString());
                nbAutoCompletePrediction.setSecondaryText(prediction.getSecondaryText(null).toString());
                nbAutoCompletePrediction.setPlaceId(prediction.getPlaceId());
                nbAutoCompletePrediction.setPlaceTypes(prediction.getPlaceTypes());
                resultList.add(nbAutoCompletePrediction);
            }
            results.release();

            return resultList;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }

        return resultList;
    }

    /**
     * Positions past the list get a freshly constructed NBAutoCompletePrediction with whatever
     * field values its constructor leaves.
     */
    @Override
    public NBAutoCompletePrediction getItem(int position) {
        if (position < predictions.size())
            return predictions.get(position);
        else
            return new NBAutoCompletePrediction();
    }

    @Override
    public int getCount() {
        if (predictions != null)
            return predictions.size();
        else
            return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                if (!TextUtils.isEmpty(constraint) && !constraint.equals(context.getString(R.string.properties_near_me))) {
                    ArrayList<NBAutoCompletePrediction> resultList;
                    // The flag is read again on every filter run, so a change takes effect from
                    // the next query.
                    if (AppController.getInstance().useRemoteAutocomplete) {
                        resultList = fetchRemotePredictions(constraint.toString());
                    } else {
                        resultList = queryPlacesPredictions(constraint.toString());
                    }
                    filterResults.values = resultList;
                    filterResults.count = resultList.size();
                } else {
                    CrashlyticsLogger.logWarning(TAG, "empty text or Properties near me");
                }
                return filterResults;
            }

            // A picked suggestion fills the field with its full text.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // For a remote entry that has only a name, this is that name; for Places entries,
                // it is the SDK's full text.
                return ((NBAutoCompletePrediction) resultValue).getFullText();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                CrashlyticsLogger.logInfo(TAG, "notifydataset changed called");
                // The list is swapped here, on the UI thread that reads it, just before the notice.
                if (results != null && results.values != null)
                    predictions = (ArrayList<NBAutoCompletePrediction>) results.values;
                // A zero count, whether from skipped input or an empty query result, invalidates
                // the data set rather than reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi =
                    LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.custom_autotextview_row, parent, false);
        }

        // The logo row is hidden on every bind because rows are recycled. It is then shown only
        // for the last position, whichever source filled the list.
        LinearLayout googleImageLayout = (LinearLayout) v.findViewById(R.id.linearLayoutGoogle);
        googleImageLayout.setVisibility(View.GONE);

        TextView locality = (TextView) v.findViewById(R.id.locality);
        TextView address = (TextView) v.findViewById(R.id.address);
        final ImageView imageViewGoogle = (ImageView) v.findViewById(R.id.imageViewGoogle);
        // the last row shows the "powered by Google" logo
        if (position == (predictions.size() - 1)) {
            Glide.with(getContext()).load(R.drawable.powered_by_google).apply(new RequestOptions().override(250, 100).centerInside()).into(imageViewGoogle);
            googleImageLayout.setVisibility(View.VISIBLE);
        }

        try {
            // The primary text goes to the locality view and the secondary text to the address
            // view. Any exception is printed, and the row is returned as it is.
            locality.setText(predictions.get(position).getPrimaryText());
            address.setText(predictions.get(position).getSecondaryText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
