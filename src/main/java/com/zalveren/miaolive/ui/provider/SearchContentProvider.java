/*
 * Serves city search results to the Android search framework. A static UriMatcher maps incoming
 * URIs to code 0 (city list), 1 (one city by numeric id) or 2 (search suggestions), and query
 * dispatches on that code to the LocalDataStore singleton. List and suggestion queries pass the
 * lowercased first selection argument as the search term and ask for suggestion columns; a
 * single-city query passes the URI itself. Unmatched URIs give a null cursor from query and a null
 * type from getType.
 */
package com.zalveren.miaolive.ui.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zalveren.miaolive.database.LocalDataStore;

public class SearchContentProvider extends ContentProvider {


    /**
     * Built once when the class loads, so every provider instance shares the same mapping.
     */
    private static UriMatcher uriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only URIs carrying exactly this authority are recognised; any other authority hits
        // NO_MATCH and falls to the default branches.
        String authority = "com.zalveren.miaolive1.SearchContentProvider";

        matcher.addURI(authority, "city", 0);
        // "#" matches only a numeric segment, so "city/42" gives code 1 while "city/abc" gives no
        // match.
        matcher.addURI(authority, "city/#", 1);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, 2);
        // Both the bare suggestion path and one with a trailing segment map to code 2; the typed
        // text is then read from selectionArgs, not from the path.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 2);

        return matcher;
    }

    public SearchContentProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        switch (uriMatcher.match(uri)) {
            case 0:
            case 2:
                // Precondition: selectionArgs holds at least one element, since only the first is
                // read.
                String queryStr = selectionArgs[0].toLowerCase();

                // Columns are named with SearchManager's suggestion constants so the search UI can
                // find the text, intent data id and icon in the returned cursor.
                String[] projections = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_ICON_1};

                cursor = LocalDataStore.getInstance(getContext()).searchCities(queryStr, projections);
                break;
            case 1:
                String[] projectionsUri = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
                cursor = LocalDataStore.getInstance(getContext()).queryCityByUri(uri, projectionsUri);
                break;
            default:
                break;
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;

        // Code 2 has no case here, so suggestion URIs report a null type.
        switch (uriMatcher.match(uri)) {
            case 0:
                type = "vnd.android.cursor.dir/city";
                break;
            case 1:
                type = "vnd.android.cursor.item/city";
                break;
            default:
                break;
        }

        return type;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // TODO: Implement this to handle requests to update one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // TODO: Implement this to handle requests to insert a new row.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // TODO: Implement this to handle requests to delete one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
