/*
 * Parses a details response into a GknList of GknItemDetails, one per record. Each record's
 * "gzkRecord" is an array of key/value objects, and these are copied into the item. Keys found in
 * singleFields or htmlFields are stored as cleaned strings through setKeyValue. Known keys,
 * matched without regard to case, are also set on typed properties, with list-like values split by
 * listByCleaningUp. Facets and the record count are not read, so the caller's item list keeps the
 * GknList default count.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import nl.selnovex.alterra.groenkennisnet.domain.GknItemDetails;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;
import nl.selnovex.alterra.groenkennisnet.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GknGkzParserKV extends GknGkzParser {

	private static boolean D = false; // Force debug output.

	private static String TAG = GknGkzParserKV.class.getName();

	public GknGkzParserKV() {
	}

	/**
	 * To include HTML content in the array
	 */
	private static final HashMap<String, String> htmlFields = new HashMap<String, String>();
	static {
	    // parse checks membership by exact key, so only these spellings, for example "title" but
	    // not "Title", are stored through setKeyValue.
	    htmlFields.put("title", "title");
	    htmlFields.put("description", "gknDescription");
	    htmlFields.put("extendeddescription", "gknExtendedDescription");
	}
	/**
	 * To include single values in the array
	 */
	private static final HashMap<String, String> singleFields = new HashMap<String, String>();
	static {
	    // Keys whose value is a single string. Together with htmlFields, they decide which entries
	    // parse stores through setKeyValue.
	    singleFields.put("id", "identifier");
	    singleFields.put("identifier", "identifier");
	    singleFields.put("url", "url");
	    singleFields.put("thumbnail", "source");
	    singleFields.put("date", "date");
	    singleFields.put("publishyear", "publishyear");
	    singleFields.put("contenttype", "contentType");
	    singleFields.put("collection", "collection");
	    singleFields.put("project.startDate", "projectStartDate");
	    singleFields.put("project.endDate", "projectEndDate");
	    singleFields.put("contact.type", "contactType");
	    singleFields.put("organisation.type", "organisationType");
	    singleFields.put("digitalContent", "digitalContent");
	}
	/**
	 * To include list of values
	 */
	private static final HashMap<String, String> listFields = new HashMap<String, String>();
	static {
		// Maps list-valued keys to plural names; each of these keys has its own branch in parse
		// that splits the value into a list.
		listFields.put("thema", "subject");
	    listFields.put("bron", "sources");
	    listFields.put("bronomschrijving", "sourceDescriptions");
	    listFields.put("documenttype", "documentTypes");
	    listFields.put("author", "authors");
	    listFields.put("keyword", "keywords");
	    listFields.put("project.type", "projectTypes");
	    listFields.put("project.programma", "projectProgrammes");
	    listFields.put("arrangement", "arrangements");
	    listFields.put("project.contactPersoon", "projectContactPersons");
	    listFields.put("contact.expertise", "contactExpertises");
	    listFields.put("geo.location", "geoLocations");
	    listFields.put("person.function", "personFunctions");
	    listFields.put("person.phone", "personPhones");
	    listFields.put("person.email", "personEmails");
	    listFields.put("person.specialty", "personSpecialties");
	    listFields.put("person.network", "personNetworks");
	    listFields.put("organisation", "organisations");
	    listFields.put("organisation.town", "organisationTowns");
	    listFields.put("organisation.location.name", "organisationLocationNames");
	}

	public GknList parse(String jsonData, String contentType) throws IOException, JSONException {
		GknList items = new GknList();

		this.contentType = contentType;

		if(D) Log.d(TAG, jsonData);

        // The body must be a JSON object; otherwise the cast or tokenizer fails and downloadUrl
        // reports it as an IOException.
        JSONObject rootObject = (JSONObject) new JSONTokener(jsonData).nextValue();
        // No processing of HTTP response code required

        JSONObject jsonResponse = rootObject.getJSONObject("searchRetrieveResponse");
        // Without "records" the result is an empty list and not an error.
        if (jsonResponse != null && jsonResponse.has("records")) {
            // We don't handle extraResponseData currently

            // A single record is returned as an object, multiple records as an array
            JSONObject jsonRecordsInfo = jsonResponse.getJSONObject("records");
            Object jsonObject = jsonRecordsInfo.get("record");
            JSONArray jsonRecords;
            // A single record arrives as a bare object and is wrapped, so one record and many
            // share the loop below.
            if (jsonObject instanceof JSONArray) {
            	jsonRecords = (JSONArray) jsonObject;
            } else {
            	jsonRecords = new JSONArray();
            	jsonRecords.put(jsonObject);
            }

        	for (int i=0; i<jsonRecords.length(); i++) {
                // Each record must hold "recordData" with a "gzkRecord" array. A missing field
                // throws JSONException and aborts the whole parse.
                JSONObject jsonRecordData = jsonRecords.getJSONObject(i).getJSONObject("recordData");
                JSONArray jsonGKZ = jsonRecordData.getJSONArray("gzkRecord");
                if(D) Log.d(TAG, "JSON GZK data: " + jsonGKZ.toString(4));

                GknItemDetails item = GknItemDetails.create();

                for (int j=0; j<jsonGKZ.length(); j++) {
                	Object obj = jsonGKZ.get(j);
                	if (obj instanceof JSONObject) {
                		// Each entry needs both "key" and "value", or getString throws. Non-object
                		// entries are skipped.
                		String key = ((JSONObject) obj).getString("key");
                		String value = ((JSONObject) obj).getString("value");
                		if(D) Log.d(TAG, key + " : " + value);
        				// Empty values are ignored, so an empty field never overwrites an earlier
        				// value for the same key.
        				if (value != null && value.length() > 0) {
                        	// Translate field
        					if (singleFields.containsKey(key) || htmlFields.containsKey(key)) {
                        		// The key is stored as it arrived, not mapped through the tables.
                        		// The value is trimmed and passed to StringUtils.htmlEncode.
                        		item.setKeyValue(key, stringByCleaningUp(value));
        					}
                        	// Ugly but effective
                            if ("date".equalsIgnoreCase(key)) {
                                // Matching here ignores case, so "Date" sets the date even though
                                // it failed the exact-case table check above. Each continue only
                                // skips the remaining branches, since nothing follows the chain.
                                item.setDate(value);
                                continue;
                            } else if ("url".equalsIgnoreCase(key)) {
                                item.setUrl(value);
                                continue;
                            } else if ("title".equalsIgnoreCase(key)) {
                                // The title is stored both through setKeyValue (cleaned) and
                                // through setTitle (raw, untrimmed).
                                item.setTitle(value);
                                continue;
                            } else if ("thumbnail".equalsIgnoreCase(key)) {
                                item.setThumbnailImageUrl(value);
                                continue;
                            }
                            // Lists stuff
                            else if ("thema".equalsIgnoreCase(key)) {
                                // List branches only set typed properties; none of these keys
                                // appear in the two tables, so they are not stored through
                                // setKeyValue.
                                item.setThemes(listByCleaningUp(value));
                                continue;
                            } else if ("bron".equalsIgnoreCase(key)) {
                                item.setSources(listByCleaningUp(value));
                                continue;
                            } else if ("bronomschrijving".equalsIgnoreCase(key)) {
                                item.setSourceDescriptions(listByCleaningUp(value));
                                continue;
                            } else if ("documenttype".equalsIgnoreCase(key)) {
                                item.setDocumentTypes(listByCleaningUp(value));
                                continue;
                            } else if ("author".equalsIgnoreCase(key)) {
                            	// Authors are the one list kept as a single string: the split list
                            	// goes through StringUtils.prettyList and is stored under the key
                            	// as it arrived.
                            	item.setKeyValue(key, StringUtils.prettyList(listByCleaningUp(value)));
                                continue;
                            } else if ("keyword".equalsIgnoreCase(key)) {
                            	item.setKeywords(listByCleaningUp(value));
                                continue;
                            } else if ("project.type".equalsIgnoreCase(key)) {
                            	item.setProjectTypes(listByCleaningUp(value));
                                continue;
                            } else if ("project.programma".equalsIgnoreCase(key)) {
                            	item.setProjectProgrammes(listByCleaningUp(value));
                                continue;
                            } else if ("arrangement".equalsIgnoreCase(key)) {
                            	item.setProjectArrangements(listByCleaningUp(value));
                                continue;
                            } else if ("project.contactPersoon".equalsIgnoreCase(key)) {
                            	item.setProjectContactPersons(listByCleaningUp(value));
                                continue;
                            } else if ("contact.expertise".equalsIgnoreCase(key)) {
                            	item.setPersonSpecialties(listByCleaningUp(value));
                                continue;
                            } else if ("person.network".equalsIgnoreCase(key)) {
                            	item.setContactNetworks(listByCleaningUp(value));
                                continue;
                            } else if ("person.function".equalsIgnoreCase(key)) {
                            	item.setPersonFunctions(listByCleaningUp(value));
                                continue;
                            } else if ("person.phone".equalsIgnoreCase(key)) {
                            	item.setPersonPhones(listByCleaningUp(value));
                                continue;
                            } else if ("person.email".equalsIgnoreCase(key)) {
                            	item.setPersonEmails(listByCleaningUp(value));
                                continue;
                            } else if ("organisation".equalsIgnoreCase(key)) {
                            	item.setOrganisations(listByCleaningUp(value));
                                continue;
                            } else if ("organisation.town".equalsIgnoreCase(key)) {
                            	item.setOrganisationsTowns(listByCleaningUp(value));
                                continue;
                            } else if ("organisation.location.name".equalsIgnoreCase(key)) {
                            	item.setOrganisationLocationNames(listByCleaningUp(value));
                                continue;
                            }
                        }
                	}
                }
                // An item is added for every record, even one whose entries were all empty or
                // unknown.
                items.add(item);
            }
        } else {
        	if(D) Log.d(TAG, "No records to process in result");
        }
        return items;
	}
}
