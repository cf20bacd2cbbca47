/*
 * Keeps one shared, eagerly created instance that holds the state that screens hand to each other:
 * the search phrase, the facet list and the facet picked from it, the two list types, and the item
 * and item-detail lists. Callers reach it only through getInstance() and read or replace each
 * value with its getter and setter. The two clear methods change the selection flags on facet
 * values in place instead of replacing any objects.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class for passing data between fragments and activities.
 */
public class GknDataManager {

    /**
     * Created when the class is initialised, so getInstance() never returns null and every caller
     * shares this one object.
     */
    private static GknDataManager instance = new GknDataManager();

    private String searchPhrase = null;

    private GknFacet selectedFacet = null;
    private GknFacets facets = null;

    /**
     * These defaults hold until a caller sets another list type.
     */
    private GknListType simpleListType = GknListType.MainAll;
    private GknListType searchListType = GknListType.SearchCollection;

    // list of items (header info)
    private List<GknItem> items = new ArrayList<GknItem>();

    // list of item details
    private List<GknItemDetails> itemDetails = new ArrayList<GknItemDetails>();


    private GknDataManager() {
    }


    public static GknDataManager getInstance() {
        return instance;
    }


    public String getSearchPhrase() {
        return searchPhrase;
    }

    public void setSearchPhrase(String searchPhrase) {
        this.searchPhrase = searchPhrase;
    }


    public GknFacet getSelectedFacet() {
        return selectedFacet;
    }

    public void setSelectedFacet(GknFacet selectedFacet) {
        this.selectedFacet = selectedFacet;
    }


    public GknFacets getFacets() {
        return facets;
    }

    public void setFacets(GknFacets facets) {
        this.facets = facets;
    }


    /**
     * Resets only the values of the selected facet, so other facets in the facet list keep their
     * flags.
     */
    public void clearSelectedFacetValues() {

        if (getSelectedFacet() != null) {

            for (GknFacetValue fv : getSelectedFacet().getItems()) {
                fv.setSelected(false);
            }
        }

        // do nothing if no facet has been set
    }


    public void clearAllFacetValues() {

        if (getFacets() != null) {

            for (GknFacet f : getFacets()) {

                for (GknFacetValue fv : f.getItems()) {
                    fv.setSelected(false);
                }
            }
        }

        // do nothing if no list has been set
    }


    public GknListType getSimpleListType() {
        return simpleListType;
    }

    public void setSimpleListType(GknListType simpleListType) {
        this.simpleListType = simpleListType;
    }



    public GknListType getSearchListType() {
        return searchListType;
    }

    public void setSearchListType(GknListType searchListType) {
        this.searchListType = searchListType;
    }



    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other user
     * of the manager. setItems replaces the reference and stores null as given.
     */
    public List<GknItem> getItems() {
        return items;
    }

    public void setItems(List<GknItem> items) {
        this.items = items;
    }



    public List<GknItemDetails> getItemDetails() {
        return itemDetails;
    }

    public void setItemDetails(List<GknItemDetails> itemDetails) {
        this.itemDetails = itemDetails;
    }
}
