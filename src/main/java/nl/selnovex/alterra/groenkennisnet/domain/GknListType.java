/*
 * Names each list the application can show, pairing a content type name with a query filter. Both
 * strings are constants from GknGkzQueryBuilder, and the getters just return them.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import nl.selnovex.alterra.groenkennisnet.server.GknGkzQueryBuilder;

public enum GknListType {
	/**
	 * A Main and a Search constant may share a content type, as MainNews and SearchNews both use
	 * the news type, and then differ only in their filter.
	 */
	MainAll(GknGkzQueryBuilder.GKN_CONTENTTYPE_EVERYTHING, GknGkzQueryBuilder.GKN_QUERY_MAIN_ALL_ITEMS_FILTER),
	MainNews(GknGkzQueryBuilder.GKN_CONTENTTYPE_NEWS, GknGkzQueryBuilder.GKN_QUERY_MAIN_NEWS_FILTER),
	MainFiles(GknGkzQueryBuilder.GKN_CONTENTTYPE_FILES, GknGkzQueryBuilder.GKN_QUERY_MAIN_DOSSIERS_FILTER),
	MainVideos(GknGkzQueryBuilder.GKN_CONTENTTYPE_VIDEOS, GknGkzQueryBuilder.GKN_QUERY_MAIN_VIDEOS_FILTER),
	MainContacts(GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, GknGkzQueryBuilder.GKN_QUERY_MAIN_CONTACTS_FILTER),
	SearchCollection(GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, GknGkzQueryBuilder.GKN_QUERY_SEARCH_COLLECTION_FILTER),
	SearchProjects(GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, GknGkzQueryBuilder.GKN_QUERY_SEARCH_PROJECTS_FILTER),
	SearchNews(GknGkzQueryBuilder.GKN_CONTENTTYPE_NEWS, GknGkzQueryBuilder.GKN_QUERY_SEARCH_NEWS_FILTER),
	SearchWebsites(GknGkzQueryBuilder.GKN_CONTENTTYPE_WEBSITES, GknGkzQueryBuilder.GKN_QUERY_SEARCH_WEBSITES_FILTER),
	SearchContacts(GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, GknGkzQueryBuilder.GKN_QUERY_SEARCH_CONTACTS_FILTER);
	
	private String querySearchFilter = "";
	private String contentTypeName = "";
	
	/**
	 * Arguments come content type first and filter second, the reverse of the field order above;
	 * swapping them in a new constant would still compile but mix the two values up.
	 */
	GknListType(String contentTypeName, String querySearchFilter){
		this.contentTypeName = contentTypeName;
		this.querySearchFilter = querySearchFilter;
	}

	public String getQuerySearchFilter() {
		return querySearchFilter;
	}

	public String getContentTypeName() {
		return contentTypeName;
	}
}
