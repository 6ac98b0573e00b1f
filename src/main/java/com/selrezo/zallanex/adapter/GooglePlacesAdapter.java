/*
 * Supplies Google Places autocomplete suggestions to a text field through the adapter's Filter.
 * performFiltering runs off the UI thread and calls queryPredictions, which waits for the Places
 * task and copies its results into a plain list. publishResults then installs that list in
 * predictions on the UI thread and notifies the adapter. getCount, getItem and getView read
 * predictions. No query is made when the client field is null, when the text is empty or equals
 * the "properties near me" string, or when it is shorter than two characters.
 */
package com.selrezo.zallanex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Places;
import com.selrezo.zallanex.R;
import com.selrezo.zallanex.utilities.CrashlyticsLogger;
import com.selrezo.zallanex.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GooglePlacesAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    static final String TAG = GooglePlacesAdapter.class.getSimpleName();
    Context context;
    GoogleApiClient googleApiClient;
    /**
     * Stays null until the first publishResults that carries values, and getCount treats null as
     * zero rows. The list is always replaced as a whole, never edited in place.
     */
    private ArrayList<AutocompletePrediction> predictions;

    /**
     * googleApiClient is only checked for null before filtering; the query itself uses a
     * GeoDataClient obtained from Places for the context.
     */
    public GooglePlacesAdapter(Context context, int textViewResourceId, GoogleApiClient googleApiClient) {
        super(context, textViewResourceId);
        this.context = context;
        this.googleApiClient = googleApiClient;
    }

    /**
     * Returns the frozen predictions in response order, or an empty list for short input or any
     * failure. It blocks, so it must run on the filter's worker thread, not the UI thread.
     */
    private ArrayList<AutocompletePrediction> queryPredictions(String text) {
        ArrayList<AutocompletePrediction> resultList = new ArrayList<>();
        try {

            CrashlyticsLogger.logWarning(TAG, "autocomplete input " + text);

            // For example, "a" returns an empty list at once, while "ab" goes on to a query.
            if (text.length() < 2)
                return resultList;

            // Results are limited by type filter 1005 and the country code "IN", and biased by the
            // origin bounds of the city currently selected in SharedPrefs.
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

            // Predictions are frozen into a plain list so that the adapter's list does not depend
            // on the response, whose buffer is then released.
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                resultList.add(prediction.freeze());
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
     * The placeholder reports isDataValid() as false and an empty place id, which is how a caller
     * can tell it apart from a real prediction.
     */
    @Override
    public AutocompletePrediction getItem(int position) {
        if (position < predictions.size())
            return predictions.get(position);
        else
            // placeholder with empty texts for positions past the list
            return new AutocompletePrediction() {
                @Override
                public CharSequence getFullText(CharacterStyle characterStyle) {
                    return "";
                }

                @Override
                public CharSequence getPrimaryText(CharacterStyle characterStyle) {
                    return "";
                }

                @Override
                public CharSequence getSecondaryText(CharacterStyle characterStyle) {
                    return "";
                }

                @Override
                public String getPlaceId() {
                    return "";
                }

                @Override
                public List<Integer> getPlaceTypes() {
                    return null;
                }

                @Override
                public AutocompletePrediction freeze() {
                    return null;
                }

                @Override
                public boolean isDataValid() {
                    return false;
                }
            };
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
        // Each call builds a new Filter that holds no state of its own; its results end up in the
        // adapter's predictions field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                if (googleApiClient != null) {

                    // Empty text or the "properties near me" string leaves values null and count
                    // 0. publishResults then keeps the old list but sends
                    // notifyDataSetInvalidated.
                    if (!TextUtils.isEmpty(constraint) && !constraint.equals(context.getString(R.string.properties_near_me))) {
                        // The results go to publishResults, which replaces predictions on the UI
                        // thread.
                        ArrayList<AutocompletePrediction> resultList = queryPredictions(constraint.toString());
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    } else {
                        CrashlyticsLogger.logWarning(TAG, "empty text or Properties near me");
                    }
                } else
                    CrashlyticsLogger.logDebug(TAG, "google client is null");
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                CrashlyticsLogger.logInfo(TAG, "notifydataset changed called");
                // A null values field keeps the previous list. A count of zero, including a query
                // that returned nothing, triggers notifyDataSetInvalidated instead of
                // notifyDataSetChanged.
                if (results != null && results.values != null)
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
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

        LinearLayout googleImageLayout = (LinearLayout) v.findViewById(R.id.linearLayoutGoogle);
        // Rows are recycled, so the logo row is hidden on every bind and shown again only for the
        // last position. For example, with 5 predictions only position 4 shows it.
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

            // The text before the first comma becomes the locality, and the rest becomes the
            // address. For example, "A, B, C" gives "A" and " B, C", keeping the leading space.
            // "Park" has no comma, so nothing is removed and both views show "Park".
            // String.replace removes every occurrence of "A,", not just the first.
            String description = predictions.get(position).getFullText(null).toString();
            locality.setText(description.split(",")[0]);
            String addressText = description.replace(description.split(",")[0] + ",", "");
            addressText.replace(" ", "");
            address.setText(addressText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
