/*
 * Holds the extra detail fields of a GknItem (URL, content type, many string lists and a free
 * key/value map) and turns them into display strings. The all and main methods pass a list field,
 * or the inherited themes, to the inherited listFromArray or tagsFromArray with a limit and a
 * separator. The two HTML methods hand the whole object to a new GknDataFormatter. detailsLabel
 * joins relativeDate and mainThemes, so it depends on the date and themes set through the GknItem
 * superclass.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.selnovex.alterra.groenkennisnet.utils.DateUtils;

@SuppressWarnings("serial")
public class GknItemDetails extends GknItem {

	/**
	 * Returns a fresh instance whose lists are all empty, except the two organisation location
	 * lists, which start null.
	 */
	public static GknItemDetails create() {
		return new GknItemDetails();
	}
	
	private String url = "";
	private String contentType = "";
	private List<String> sources = new ArrayList<String>();
	private List<String> sourceDescriptions = new ArrayList<String>();
	private List<String> documentTypes = new ArrayList<String>();
	private List<String> authors = new ArrayList<String>();
	private List<String> keywords = new ArrayList<String>();
	private List<String> projectTypes = new ArrayList<String>();
	private List<String> projectArrangements = new ArrayList<String>();
	private List<String> projectProgrammes = new ArrayList<String>();
	private List<String> projectContactPersons = new ArrayList<String>();
	private List<String> contactNetworks = new ArrayList<String>();
	private List<String> personSpecialties = new ArrayList<String>();
	private List<String> personFunctions = new ArrayList<String>();
	/**
	 * Extra attributes, read through getKeyValue and written through setKeyValue; a later put for
	 * the same key replaces the earlier value.
	 */
	private HashMap<String, String> keyValues = new HashMap<String, String>();
	// A contact can have multiple office locations
	private List<String> organisationLocationNames;
	/**
	 * Also starts null and is filled only through setOrganisationsTowns.
	 */
	private List<String> organisationsTowns;
	
	private List<String> personPhones = new ArrayList<String>();
	private List<String> personEmails = new ArrayList<String>();
	private List<String> organisations = new ArrayList<String>();
	
	// Getters & Setters	

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public List<String> getSources() {
		return sources;
	}

	/**
	 * Setters keep the caller's list itself rather than a copy, and getters return the live list,
	 * so a change made on either side shows up in this object.
	 */
	public void setSources(List<String> sources) {
		this.sources = sources;
	}

	public List<String> getSourceDescriptions() {
		return sourceDescriptions;
	}

	public void setSourceDescriptions(List<String> sourceDescriptions) {
		this.sourceDescriptions = sourceDescriptions;
	}

	public List<String> getDocumentTypes() {
		return documentTypes;
	}

	public void setDocumentTypes(List<String> documentTypes) {
		this.documentTypes = documentTypes;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public List<String> getProjectTypes() {
		return projectTypes;
	}

	public void setProjectTypes(List<String> projectTypes) {
		this.projectTypes = projectTypes;
	}

	public List<String> getProjectArrangements() {
		return projectArrangements;
	}

	public void setProjectArrangements(List<String> projectArrangements) {
		this.projectArrangements = projectArrangements;
	}

	public List<String> getProjectProgrammes() {
		return projectProgrammes;
	}

	public void setProjectProgrammes(List<String> projectProgrammes) {
		this.projectProgrammes = projectProgrammes;
	}

	public List<String> getProjectContactPersons() {
		return projectContactPersons;
	}

	public void setProjectContactPersons(List<String> projectContactPersons) {
		this.projectContactPersons = projectContactPersons;
	}

	public List<String> getContactNetworks() {
		return contactNetworks;
	}

	public void setContactNetworks(List<String> contactNetworks) {
		this.contactNetworks = contactNetworks;
	}

	public List<String> getPersonSpecialties() {
		return personSpecialties;
	}

	public void setPersonSpecialties(List<String> personSpecialties) {
		this.personSpecialties = personSpecialties;
	}

	public List<String> getPersonFunctions() {
		return personFunctions;
	}

	public void setPersonFunctions(List<String> personFunctions) {
		this.personFunctions = personFunctions;
	}

	/**
	 * Falls back to an empty string when the key was never set; a key stored with a null value
	 * still yields null, because containsKey is true for it.
	 */
	public String getKeyValue(String key) {
		return keyValues.containsKey(key) ? keyValues.get(key) : "";
	}

	public List<String> getPersonPhones() {
		return personPhones;
	}

	public void setPersonPhones(List<String> personPhones) {
		this.personPhones = personPhones;
	}

	public List<String> getPersonEmails() {
		return personEmails;
	}

	public void setPersonEmails(List<String> personEmails) {
		this.personEmails = personEmails;
	}

	public List<String> getOrganisations() {
		return organisations;
	}

	public void setOrganisations(List<String> organisations) {
		this.organisations = organisations;
	}

	public List<String> getOrganisationsTowns() {
		return organisationsTowns;
	}

	public void setOrganisationsTowns(List<String> organisationsTowns) {
		this.organisationsTowns = organisationsTowns;
	}

	public List<String> getOrganisationLocationNames() {
		return organisationLocationNames;
	}

	public void setOrganisationLocationNames(List<String> organisationLocationNames) {
		this.organisationLocationNames = organisationLocationNames;
	}
	
	public void setKeyValue(String key, String value) {
		keyValues.put(key, value);
	}

	/**
	 * Differs from allThemes only in passing 2 instead of -1 as the limit, with the same comma
	 * separator.
	 */
	public String mainThemes() {
		return listFromArray(getThemes(), 2, ", ");
	}
	
	public String allThemes() {
		return listFromArray(getThemes(), -1, ", ");
	}
	
	public String mainKeywords() {
		return listFromArray(keywords, 2, ", ");
	}
	
	public String allKeywords() {
		return listFromArray(keywords, -1, ", ");
	}
	
	/**
	 * Tags pass a limit of 4 and a single-space separator, where the keyword strings pass 2 and a
	 * comma.
	 */
	public String mainTags() {
		return tagsFromArray(keywords, 4, " ");
	}
	
	public String allTags() {
		return tagsFromArray(keywords, -1, " ");
	}
	
	public String mainAuthors() {
		return listFromArray(authors, 2, ", ");
	}
	
	public String allAuthors() {
		return listFromArray(authors, -1, ", ");
	}
	
	public String allSources() {
		return listFromArray(sources, -1, ", ");
	}
	
	public String allSourceDescriptions() {
		return listFromArray(sourceDescriptions, -1, ", ");
	}
	
	public String allDocumentTypes() {
		return listFromArray(documentTypes, -1, ", ");
	}
	
	public String allProjectTypes() {
		return listFromArray(projectTypes, -1, ", ");
	}
	
	public String allProjectContactPersons() {
		return listFromArray(projectContactPersons, -1, ", ");
	}

	public String allProjectArrangements() {
		return listFromArray(projectArrangements, -1, ", ");
	}

	public String allProjectProgrammes() {
		return listFromArray(projectProgrammes, -1, ", ");
	}
	
	public String allExpertises() {
		return listFromArray(personSpecialties, -1, ", ");
	}
	
	public String allNetworks() {
		return listFromArray(contactNetworks, -1, ", ");
	}

	/**
	 * A new GknDataFormatter is built around this object on each call, so nothing is kept here
	 * between calls.
	 */
	public String htmlForAllJobs() {
		GknDataFormatter formatter = new GknDataFormatter(this);
		return formatter.htmlForAllJobs();
	}
	
	public String htmlForAllOrganisationLocations() {
		GknDataFormatter formatter = new GknDataFormatter(this);
		return formatter.htmlForAllOrganisationLocations();
	}
	
	/**
	 * Puts " | " between the date text and the themes only when both are non-empty. For example,
	 * date text "d" and themes "A, B" give "d | A, B", while an empty date text gives just "A, B".
	 */
	public String detailsLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append(relativeDate());
		
		String themes = mainThemes();
		
		if (sb.length() > 0 && themes.length() > 0)
			sb.append(" | ");
		
		sb.append(themes);
		return sb.toString();
	}
	
	/**
	 * Formatting of the inherited date is left to DateUtils.prettyDate, and its result goes
	 * unchanged into detailsLabel.
	 */
	public String relativeDate() {
		return DateUtils.prettyDate(getDate());
	}

}
