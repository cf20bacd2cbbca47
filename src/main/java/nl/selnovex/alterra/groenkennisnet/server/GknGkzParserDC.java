/*
 * Parses a search response into one flat GknList that mixes GknFacet objects with GknItem
 * summaries and carries the total record count. Facets come from extraResponseData, and items come
 * from the Dublin Core ("dc") block of each record. Records without an identifier, or whose date
 * is missing, unparseable or in the future, are left out. The missing fields "extraResponseData",
 * "numberOfRecords" and "records" make get throw a JSONException, which downloadUrl reports as a
 * failure.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GknGkzParserDC extends GknGkzParser {

	private static boolean D = false; // Force debug output.

	private static String TAG = GknGkzParserDC.class.getName();

	public GknGkzParserDC() {
	}

	public GknList parse(String jsonData, String contentType) throws IOException, JSONException {
		GknList items = new GknList();

		// Stored on the base class before parsing; the same value is also given to each facet that
		// is created.
		this.contentType = contentType;

		if(D) Log.d(TAG, jsonData);

        // The body must be a JSON object. An array or empty body fails here, either with a
        // ClassCastException or a JSONException.
        JSONObject rootObject = (JSONObject) new JSONTokener(jsonData).nextValue();
        // No processing of HTTP response code required

        JSONObject jsonResponse = rootObject.getJSONObject("searchRetrieveResponse");

        // Extra response data
        Object jsonExtraResponseObj = jsonResponse.get("extraResponseData");
        // extraResponseData may be a non-object value, for example an empty string. In that case
        // no facets are built and parsing goes on with the records.
        if (jsonExtraResponseObj instanceof JSONObject) {
            JSONObject jsonExtraResponse = (JSONObject) jsonExtraResponseObj;
            if (jsonExtraResponse.length() > 0 && jsonExtraResponse.has("gzkFacetFound")) {
            	Object jsonFacetsFoundObj = jsonExtraResponse.get("gzkFacetFound");
            	if (jsonFacetsFoundObj instanceof JSONArray) {
            		JSONArray jsonFacetsFound = (JSONArray) jsonFacetsFoundObj;
            		for (int i=0; i<jsonFacetsFound.length(); i++) {
            			if (jsonFacetsFound.get(i) instanceof JSONObject) {
            				JSONObject jsonFacetFound = (JSONObject) jsonFacetsFound.get(i);

                			// Each facet is parsed inside its own try, so a facet missing "cat",
                			// "display", "$" or "facet", or having a non-numeric hit count, is
                			// logged and skipped. The rest of the response is still parsed.
                			try {
            					String category = jsonFacetFound.getString("cat");
            					JSONObject display = jsonFacetFound.getJSONObject("display");
            					String label = display.getString("$");
            					JSONArray facetValues = new JSONArray();
            					Object facetValuesObj = jsonFacetFound.get("facet");
            					// A facet with one value arrives as a bare object and is wrapped
            					// into an array, so the loop below handles one or many values the
            					// same way.
            					if (facetValuesObj instanceof JSONArray) {
            						facetValues = (JSONArray) facetValuesObj;
            					} else if (facetValuesObj instanceof JSONObject) {
            						facetValues.put(facetValuesObj);
            					}

            					// Create a new GKN facet of the specified category
            			    	GknFacet gknFacet = GknFacet.create(label, contentType, category);

            					for (int j=0; j<facetValues.length(); j++) {
            						Object obj = facetValues.get(j);
            						if (obj instanceof JSONObject) {
            							JSONObject jsonFacetValue = (JSONObject) obj;
                						String postfix = jsonFacetValue.getString("facet");
            							// Hits arrive as a string. For example, "12" becomes 12,
            							// while "x" throws and drops the whole facet through the
            							// catch below.
            							Integer hits = Integer.valueOf(jsonFacetValue.getString("hits"));

            							// Add the new facet value
                		    			gknFacet.addFacetValue(postfix, hits, false);

                		    			// Info logging
						            	if(D) Log.d(TAG, String.format("%s: %s (%d)", category, postfix, hits));
            						}
            					}

            					// Sort the facet values now
            					gknFacet.sortFacetValues();

            					// Add the facet to the list
        						items.add(gknFacet);

        					} catch (Exception e) {
        						Log.e(TAG, e.getMessage());
        					}
                		}
            		}
            	}
            }
        }
        
        // Number of records
        items.setNumberOfRecords(Integer.valueOf(jsonResponse.get("numberOfRecords").toString()));

        // A single record is returned as an object, multiple records as an array
        Object jsonRecordsObj = jsonResponse.get("records");
        // Records must be an object holding "record". Any other value, such as an empty string
        // when nothing matched, adds no items, but the facets and count are still returned.
        if (jsonRecordsObj instanceof JSONObject) {
        	Object jsonRecordObj = ((JSONObject) jsonRecordsObj).get("record");

        	JSONArray jsonRecords = new JSONArray();
            // As with facets, a single record is wrapped into an array so it can share the loop.
            if (jsonRecordObj instanceof JSONArray) {
            	jsonRecords = (JSONArray) jsonRecordObj;
            } else if (jsonRecordObj instanceof JSONObject) {
            	jsonRecords.put(jsonRecordObj);
            }

            for (int i=0; i<jsonRecords.length(); i++) {
            	Object obj = jsonRecords.get(i);
            	if (obj instanceof JSONObject) {
            		JSONObject jsonRecord = (JSONObject) obj;
                	// A record without "recordData" or "dc" throws JSONException, which aborts the
                	// whole parse rather than skipping that record.
                	JSONObject jsonRecordData = jsonRecord.getJSONObject("recordData");
                    JSONObject jsonDC = jsonRecordData.getJSONObject("dc");
    	            if (D) Log.d(TAG, "JSON: " + jsonDC.toString());

                    GknItem item = GknItem.create();
                    // Id
                    if (jsonDC.has("identifier")) item.setId(jsonDC.getString("identifier"));
                    // Title
                    if (jsonDC.has("title")) item.setTitle(stringByCleaningUp(jsonDC.getString("title")));
                    // Item have id?
                    if (item.getId() == null || item.getId().length() == 0) {
    		            if (D) Log.i(TAG, "item with title '" + item.getTitle() + "' has no ID, skipping it");
    		            continue;
    		        }
                    // Date
                    item.setDate("");
                    // Items without a "date" key keep the empty date set just above and are kept.
                    // When the key is present, its value goes through the future-date filter.
                    if (jsonDC.has("date")) {
                        Object jsonDateObj = jsonDC.get("date");
                        if (jsonDateObj != null) {
	                    	String dateStr = null;
	                        if (jsonDateObj instanceof JSONArray) {
	                        	// An empty date array leaves dateStr null. isFutureDate treats
	                        	// null as future, so such an item is skipped.
	                        	if (((JSONArray) jsonDateObj).length() > 0) {
	                        		dateStr = ((JSONArray) jsonDateObj).getString(0);
	                        	}
	                        } else {
	                        	dateStr = jsonDateObj.toString();
	                        }
	                        // Check data
	            			if (isFutureDate(dateStr)) {
	            				if(D) Log.i(TAG, "item with title '" + item.getTitle() + "' has future date, skipping it");
	            				continue;
	            			}
	                        // Only the first element of a date array is kept.
	                        item.setDate(dateStr);
                        }
                    }
                    // Thumbnail URL
                    if (jsonDC.has("source")) item.setThumbnailImageUrl(jsonDC.get("source").toString());
                    // Get the subjects
                    if (jsonDC.has("subject")) {
                        // Subjects (for content categories)
                        ArrayList<String> themes = new ArrayList<String>();
                        Object jsonSubjectObj = jsonDC.get("subject");
                        if (jsonSubjectObj != null) {
                            // An array of subjects is copied element by element. A plain string
                            // goes through listByCleaningUp, so "[a,b]" yields the two themes "a"
                            // and "b".
                            if (jsonSubjectObj instanceof JSONArray) {
                            	for (int j=0; j<((JSONArray) jsonSubjectObj).length(); j++) {
                            		themes.add(((JSONArray) jsonSubjectObj).getString(j));
                            	}
                            } else if (jsonSubjectObj instanceof String) {
                            	themes.addAll(listByCleaningUp((String) jsonSubjectObj));
                            }
                        }
                    	item.setThemes(themes);
                    }

                    if (D) Log.d(TAG, "Decoded " + item);
                    // Facets were added first, so in the returned list all facets come before all
                    // items.
                    items.add(item);
            	}
            }
        }
        return items;
	}
}
