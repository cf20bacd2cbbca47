/*
 * Builds the SRU searchRetrieve request URLs for the search service as plain strings. One overload
 * fetches a single record by id in the detailed schema. The other combines a user phrase, a filter
 * clause and the selected facet values into one query in the compact schema, with paging and a
 * list of facet fields to return. The phrase part always ends in "AND ", so the filter string can
 * be appended right after it. Each *_FILTER constant is a complete clause that carries its own
 * sortBy, so it has to come last in the query.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacetValue;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;

public class GknGkzQueryBuilder {


	/**
	 * The base already holds the '?' and the fixed parameters, so both builders append every
	 * further parameter with '&'.
	 */
	public static String GKN_QUERY_BASE = "http://zoeken.groenkennisnet.nl/groenezoekservice/REST/SRU?operation=searchRetrieve&version=1.2&recordPacking=xml";
	public static String GKN_QUERY_RECORDSCHEMA_COMPACT = "recordSchema=dc-ios";
	public static String GKN_QUERY_RECORDSCHEMA_DETAILED = "recordSchema=kv";
	
	/**
	 * Prefix of the id clause; the single-item builder appends the quoted item id after it, and
	 * URL-encodes the whole clause.
	 */
	public static String GKN_QUERY_ITEMDETAILS_FILTER 		= "id=";
    /**
     * Same as the news, dossiers and videos main filters below, each in parentheses, joined with
     * OR under one shared date sort.
     */
    public static String GKN_QUERY_MAIN_ALL_ITEMS_FILTER 	= "((bronomschrijving=\"Groen Kennisnet*\" AND contenttype=rss) OR (bron=\"Groen Kennisnet*\" AND documenttype=Dossier) OR ((format=\"Video\" OR documenttype=\"Video\") AND digitalContent=\"digitale bronnen\" AND access=\"publiek\")) sortBy date/sort.descending";
    
    public static String GKN_QUERY_MAIN_NEWS_FILTER 		= "bronomschrijving=\"Groen Kennisnet*\" AND contenttype=rss sortBy date/sort.descending";
    public static String GKN_QUERY_MAIN_DOSSIERS_FILTER 	= "bron=\"Groen Kennisnet*\" AND documenttype=Dossier sortBy date/sort.descending";
    public static String GKN_QUERY_MAIN_VIDEOS_FILTER 		= "(format=\"Video\" OR documenttype=\"Video\") AND digitalContent=\"digitale bronnen\" AND access=\"publiek\" sortBy date/sort.descending";
    public static String GKN_QUERY_MAIN_CONTACTS_FILTER 	= "contenttype=\"contact\" sortBy date/sort.descending";
    
    /**
     * The search filters sort by relevance score, while the main filters sort by date, newest
     * first.
     */
    public static String GKN_QUERY_SEARCH_COLLECTION_FILTER 	= "contenttype=\"learningobject\" AND access=\"publiek\" AND digitalContent=\"digitale bronnen\" sortBy score";
    public static String GKN_QUERY_SEARCH_PROJECTS_FILTER 	= "contenttype=\"projectinfo\" sortBy score";
    public static String GKN_QUERY_SEARCH_NEWS_FILTER 		= "contenttype=\"rss\" sortBy score";
    public static String GKN_QUERY_SEARCH_WEBSITES_FILTER 	= "contenttype=\"sitemap\" sortBy score";
    public static String GKN_QUERY_SEARCH_CONTACTS_FILTER 	= "contenttype=\"contact\" sortBy score";
    

    // For reference
    public static String GKN_CONTENTTYPE_EVERYTHING 	= "everything";
    public static String GKN_CONTENTTYPE_FILES 		= "files";
    public static String GKN_CONTENTTYPE_VIDEOS 		= "videos";
    public static String GKN_CONTENTTYPE_COLLECTION 	= "collection";
    public static String GKN_CONTENTTYPE_PROJECTS 		= "projects";
    public static String GKN_CONTENTTYPE_NEWS 			= "news";
    public static String GKN_CONTENTTYPE_WEBSITES 		= "websites";
    public static String GKN_CONTENTTYPE_CONTACTS 		= "contacts";

    
    /*
     * GET 1 item (with the detailed kv schema)
     */
    public static String constructQuery(String itemId) throws UnsupportedEncodingException {
    	
    	// For itemId abc the query parameter decodes to: IS OR id="abc". The schema is the
    	// detailed one, and startRecord=0 with maximumRecords=1 asks for just that record. The id
    	// is only quoted, not escaped, before encoding.
    	String query = String.format("%s&query=%s%s%s&%s&startRecord=0&maximumRecords=1", 
				GKN_QUERY_BASE,
				URLEncoder.encode("IS OR ", "UTF-8"), 
				URLEncoder.encode(GKN_QUERY_ITEMDETAILS_FILTER, "UTF-8"),
				URLEncoder.encode("\"" + itemId + "\"", "UTF-8"), 
				GKN_QUERY_RECORDSCHEMA_DETAILED );
		
        return query;
        
    }
    
    
    /*
     * List query with user phrase, filter and optional facets
     */
    public static String constructQuery(
    		Resources res,
    		String querySearchPhrase, String querySearchFilter, String contentType, 
    		boolean useFacets, 
    		GknFacets facets, 
    		int startRow, int rowCount) throws UnsupportedEncodingException {
    	
    	// Set user query
    	String queryStr = "";
    	// A null, empty or whitespace-only phrase all take the placeholder branch.
    	if (querySearchPhrase == null || querySearchPhrase.trim().length() == 0) {
    		// Put dummy in place (to allow .AND statements later even if no user query present)
    		queryStr = "IS OR ";
    	} else {
    		// Replace spaces with AND
    		queryStr = querySearchPhrase.trim().replaceAll("\\s+", " AND "); 
    		// Runs of whitespace become single ANDs, and a trailing AND is added so the filter can
    		// follow. For example, "  soil   water " becomes "soil AND water AND ".
    		queryStr += " AND ";
    	}
		
    	// Now add the filter from user
    	String filterStr = "*"; 		// default = all / everything
		// A null or empty filter falls back to "*", which matches everything.
		if (querySearchFilter != null && querySearchFilter.length() > 0) {
			filterStr = querySearchFilter;
		}
		
		// Now do the value filters
		if (useFacets && facets != null && facets.size() > 0) {
			
			// Only do something when there are selected values
			if (facets.hasFacetsWithValues()) {
				// Builds one parenthesised group per facet that has selected values. Values inside
				// a group are joined with OR, and the groups are joined with AND. With f1 values a
				// and b and f2 value c selected, the clause is (f1="a" OR f1="b") AND (f2="c").
				StringBuilder facetQueryClause = new StringBuilder();
				Iterator<GknFacet> it = facets.iterator();
				while (it.hasNext()) {
					GknFacet facet = it.next();
					if (facet.hasSelectedValues()) {
						
						// Only the first group is opened without a leading AND, so the clause
						// never starts with an operator.
						if (facetQueryClause.length() == 0) {
							facetQueryClause.append("(");
						} else {
							facetQueryClause.append(" AND (");
						}
						boolean first = true;
						Iterator<GknFacetValue> it2 = facet.getItems().iterator();
						while (it2.hasNext()) {
							GknFacetValue value = it2.next();
							if (value.isSelected()) {
								if (!first) {
									facetQueryClause.append(" OR ");
								}
								facetQueryClause.append(String.format("%s=\"%s\"", facet.getFacetField(), value.getLabel()));
								first = false;
							}
						}
						facetQueryClause.append(")");
					}
 				}
				if (facetQueryClause.length() > 0) {
					// Puts the facet clause between the phrase part and the filter and keeps the
					// trailing AND. With the examples above, the result is "soil AND water AND
					// (f1=...) AND (f2=...) AND ", followed by the filter.
					queryStr = String.format("%s %s AND ", queryStr, facetQueryClause.toString()); 
				}
			}
		}
    	
		// Merge
		String query = String.format("%s&%s&startRecord=%d&maximumRecords=%d&query=%s%s", 
				GKN_QUERY_BASE, 
				GKN_QUERY_RECORDSCHEMA_COMPACT, 
				startRow, 
				rowCount, 
				URLEncoder.encode(queryStr, "UTF-8"), 
				URLEncoder.encode(filterStr, "UTF-8"));
		
		// x-facet parameters are added whenever useFacets is true, even when no value is selected.
		// Each facet in the set adds one parameter naming its field.
		if (useFacets) {
			if (facets == null || facets.size() == 0) {
				// No facets information present yet: generate empty list and ask for all fields
				facets = GknFacets.create(contentType, res);
			}
			
			StringBuilder sb = new StringBuilder();
			Iterator<GknFacet> it = facets.iterator();
			while (it.hasNext()) {
				GknFacet facet = it.next();
				sb.append("&x-facet=").append(facet.getFacetField());
			}
			query = String.format("%s%s", query, sb.toString());
		}

        return query;
        
    }
    
}
