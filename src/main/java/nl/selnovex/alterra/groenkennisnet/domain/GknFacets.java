/*
 * Builds and queries the list of facets offered for one content type. create picks a fixed set of
 * facets for the given content type, each with a display label taken from Android resources and
 * the field name it filters on. hasFacetsWithValues and syncSelection then let a freshly built
 * list take over the selections made in another list. Facets and their values are matched by
 * label, so both lists must have been built with the same resources for selections to carry over.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import android.content.res.Resources;

import java.util.ArrayList;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzQueryBuilder;

public class GknFacets extends ArrayList<GknFacet>
{
    // factory method: builds the facets for the given content type
    public static GknFacets create(String contentType, Resources res) {

        // An unknown or null content type matches none of the blocks below and yields an empty
        // list, because equalsIgnoreCase returns false for null.
        GknFacets result = new GknFacets();

        // Content types are compared ignoring case. Each block appends its facets in the order
        // written, and only the label comes from resources, while the content type and field
        // strings are fixed.
        if (GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION.equalsIgnoreCase(contentType)) {
            // getQuantityString with a quantity of 2 picks the plural wording for the label, such
            // as the plural form of theme for the theme facet.
            result.add(GknFacet.create(res.getQuantityString(R.plurals.theme, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "thema"));
            result.add(GknFacet.create(res.getQuantityString(R.plurals.key_phrase, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "keyword"));
            result.add(GknFacet.create(res.getQuantityString(R.plurals.author, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "author"));
            result.add(GknFacet.create(res.getString(R.string.label_file_format), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "format"));
            result.add(GknFacet.create(res.getString(R.string.label_source), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "bron"));
            result.add(GknFacet.create(res.getString(R.string.label_year), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "publishyear"));
            result.add(GknFacet.create(res.getString(R.string.label_document_type), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "documenttype"));
            result.add(GknFacet.create(res.getString(R.string.label_source_collection), GknGkzQueryBuilder.GKN_CONTENTTYPE_COLLECTION, "collection"));
        }

        if (GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS.equalsIgnoreCase(contentType)) {
            result.add(GknFacet.create(res.getQuantityString(R.plurals.theme, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, "thema"));
            result.add(GknFacet.create(res.getString(R.string.contact), GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, "contact.type"));
            result.add(GknFacet.create(res.getString(R.string.expertise), GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, "contact.expertise"));
            result.add(GknFacet.create(res.getString(R.string.organisation), GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, "organisation"));
            result.add(GknFacet.create(res.getString(R.string.place), GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, "organisation.town"));
            result.add(GknFacet.create(res.getString(R.string.function), GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, "person.function"));
            result.add(GknFacet.create(res.getString(R.string.network), GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS, "person.network"));
        }

        if (GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS.equalsIgnoreCase(contentType)) {
            result.add(GknFacet.create(res.getQuantityString(R.plurals.theme, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "thema"));
            result.add(GknFacet.create(res.getQuantityString(R.plurals.key_phrase, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "keyword"));
            result.add(GknFacet.create(res.getQuantityString(R.plurals.participant, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.partnershipOrganisation"));
            result.add(GknFacet.create(res.getString(R.string.label_programme), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.programma"));
            // The start-year facet filters on the same publishyear field that the collection and
            // news blocks label as year.
            result.add(GknFacet.create(res.getString(R.string.label_start_year), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "publishyear"));
            result.add(GknFacet.create(res.getString(R.string.label_end_year), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.endyear"));
            result.add(GknFacet.create(res.getString(R.string.label_type), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.type"));
            // This one facet uses quantity 1, so its label takes the singular form, unlike the
            // plural labels around it.
            result.add(GknFacet.create(res.getQuantityString(R.plurals.contact_person, 1), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.contactPersoon"));
            result.add(GknFacet.create(res.getString(R.string.label_lead_organisation), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "organisation"));
            result.add(GknFacet.create(res.getString(R.string.label_project_team), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.teamMember"));
            result.add(GknFacet.create(res.getString(R.string.label_project_domain), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.domain"));
            result.add(GknFacet.create(res.getString(R.string.label_project_activity), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.activiteit"));
            result.add(GknFacet.create(res.getString(R.string.label_arrangement), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "arrangement"));
            result.add(GknFacet.create(res.getQuantityString(R.plurals.financing_organisation, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_PROJECTS, "project.financerOrganisation"));
        }

        if (GknGkzQueryBuilder.GKN_CONTENTTYPE_NEWS.equalsIgnoreCase(contentType)) {
            result.add(GknFacet.create(res.getQuantityString(R.plurals.theme, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_NEWS, "thema"));
            result.add(GknFacet.create(res.getQuantityString(R.plurals.key_phrase, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_NEWS, "keyword"));
            result.add(GknFacet.create(res.getString(R.string.label_year), GknGkzQueryBuilder.GKN_CONTENTTYPE_NEWS, "publishyear"));
            result.add(GknFacet.create(res.getString(R.string.label_news_source), GknGkzQueryBuilder.GKN_CONTENTTYPE_NEWS, "bronomschrijving"));
        }

        if (GknGkzQueryBuilder.GKN_CONTENTTYPE_WEBSITES.equalsIgnoreCase(contentType)) {
            result.add(GknFacet.create(res.getQuantityString(R.plurals.theme, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_WEBSITES, "thema"));
            result.add(GknFacet.create(res.getQuantityString(R.plurals.key_phrase, 2), GknGkzQueryBuilder.GKN_CONTENTTYPE_WEBSITES, "keyword"));
            result.add(GknFacet.create(res.getString(R.string.label_website), GknGkzQueryBuilder.GKN_CONTENTTYPE_WEBSITES, "bronomschrijving"));
        }

        return result;
    }


    /**
     * Returns true as soon as any value of any facet is selected. It returns false for an empty
     * list or for a list with no selections.
     */
    public boolean hasFacetsWithValues() {

        for (GknFacet i : this) {
            if (i.hasSelectedValues()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Walks the selection's facets and then their values, and marks each matching value here as
     * selected. It changes only this list and returns nothing.
     */
    public void syncSelection(GknFacets selection) {

        // A null selection, or one with nothing selected, leaves this list unchanged.
        if (selection != null && selection.hasFacetsWithValues()) {

            for (GknFacet i : selection) {

                if (i.hasSelectedValues()) {

                    // Facets are found by display label, not by field name, and a facet of the
                    // selection with no matching label here is skipped.
                    GknFacet f = this.getFacet(i.getLabel());

                    if (f != null) {

                        for (GknFacetValue iv : i.getItems()) {

                            if (iv.isSelected()) {

                                // Example: if the selection has Water selected under the theme
                                // facet and this list has Water and Soil there, Water becomes
                                // selected and Soil keeps its current flag. A value label that is
                                // missing here is ignored.
                                GknFacetValue fv = f.getFacetValue(iv.getLabel());

                                if (fv != null) {
                                    fv.setSelected(true);
                                }
                            }
                            // only selected values are copied;
                            // values of this facet are never deselected here
                        }
                    }
                }
            }
        }
    }


    public GknFacet getFacet(String name) {

        for (GknFacet n : this) {
            // The label comparison is exact and case-sensitive, and the first facet with that
            // label is returned.
            if (n.getLabel().equals(name)) {
                return n;
            }
        }

        return null;
    }

}
