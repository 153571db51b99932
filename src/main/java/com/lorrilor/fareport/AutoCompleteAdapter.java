/*
 * Supplies autocomplete suggestions for a text field by querying the local database through the
 * hosting activity's DBHelper. The Filter's performFiltering runs on a worker thread. It looks
 * rows up by the typed text and builds three things: a list of objects, a list of display names
 * and an ID-to-name map. publishResults then swaps these into the adapter's fields on the UI
 * thread and notifies the view. getItem reads the names list and also records the ID of the name
 * it returns, which getValue then reports.
 */
package com.lorrilor.fareport;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.lorrilor.fareport.activity.AddPetani;
import com.lorrilor.fareport.db.DBHelper;
import com.lorrilor.fareport.db.MyObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    DBHelper dbH;
    ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Maps each row's objectID, as text, to its objectName; getItem searches its values to find
     * the ID belonging to a name.
     */
    Map<String, String> map = new HashMap<String, String>();
    List<MyObject> items = new ArrayList<>();
    /**
     * Display names in lookup order; getCount and getItem read only this list, so the dropdown
     * size follows it.
     */
    private ArrayList<String> data = new ArrayList<>();
    private String mode, serverURL, selectedValue;
    MyObject selectedItem;
    private Map<String, String> mapDistributor;

    /**
     * The context must be an AddPetani whose dbH is already assigned; any other context makes the
     * cast throw ClassCastException.
     */
    public AutoCompleteAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
        dbH = ((AddPetani) context).dbH;

    }

    /**
     * Only "PETANI" triggers a lookup in performFiltering; any other value leaves the results
     * empty.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setServerURL(String serverURL_) {
        this.serverURL = serverURL_;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public String getValue() {
        return selectedValue;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Scans map for a key whose name equals data[position] and stores it in selectedValue, so
        // getValue returns the ID of the last name read. Example: rows 7 "Budi" and 9 "Sari" give
        // data ["Budi","Sari"]; getItem(1) sets selectedValue to "9" and returns "Sari". When two
        // rows share a name, HashMap iteration order decides which ID is kept.
        if (getCount() != 0) {
            try {
                for (String key : map.keySet()) {
                    try {
                        String value = String.valueOf(map.get(key));
                        if (value.equals(data.get(position))) {
                            selectedValue = key;
                            break;
                        }
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.d("Exception", e.getMessage());
                }
            }
        }
        // Positions outside data, including data.size(), yield an empty string rather than an
        // exception.
        if (data.size() > 0 && position!=data.size()) {
            try {
                return data.get(position);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Indexes items with no bounds check, so the position must come from the current result list.
     */
    @Nullable
    public MyObject getObjectItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // All three collections are built anew on this worker thread and handed to
                // publishResults, so a null constraint, a null mode or a failed lookup leaves them
                // empty.
                List<MyObject> items = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                Map<String, String> map = new HashMap<>();
                if (constraint != null) {
                    try {
                        switch (mode) {
                            case "PETANI":
                                // The typed text is passed as-is to the petani table lookup.
                                items = dbH.lookupTable("petani", constraint.toString());
                                Log.v("item lookup", "haloooo performing query");
                                break;
                        }
                        Log.d("item lookup", String.valueOf(items.size()));
                        if (items.size() > 0) {
                            for (MyObject obj : items) {
                                // Names keep the order lookupTable returns; count stays 0 when
                                // nothing matched.
                                map.put(String.valueOf(obj.objectID), obj.objectName);
                                data.add(obj.objectName);
                            }
                            filterResults.count = data.size();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                filterResults.values = new Object[]{items, data, map};
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The lists that getCount and getItem read change only here, on the UI thread.
                Object[] lists = (Object[]) results.values;
                items = (List<MyObject>) lists[0];
                data = (ArrayList<String>) lists[1];
                map = (Map<String, String>) lists[2];
                // A positive count refreshes the dropdown; zero invalidates it so the view drops
                // the old suggestions.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
