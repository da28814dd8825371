/*
 * Builds the popup's rows from the given strings, each drawn with share_type_item, in list order.
 */
package com.ralsator.apk_share;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the share-type popup, one string each.
 */
public class ShareTypesAdapter extends ArrayAdapter<String> {

    public ShareTypesAdapter(ArrayList<String> types, Context context) {
        super(context, R.layout.share_type_item, types);
    }
}
