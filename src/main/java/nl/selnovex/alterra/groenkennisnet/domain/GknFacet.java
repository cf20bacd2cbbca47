/*
 * Describes one search facet: a display label, the content type it applies to, the field it
 * filters on, and its values with counts and selection flags. Values are added through
 * addFacetValue, which keeps labels unique, and sortFacetValues orders them by count. The object
 * can be written to an Android Parcel and rebuilt from one, and the Parcel constructor reads the
 * fields in the order that writeToParcel writes them.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GknFacet implements Parcelable
{
    // factory method
    public static GknFacet create() {
        return new GknFacet();
    }


    public static GknFacet create(String label, String contentType, String facetfield) {

        GknFacet newItem = new GknFacet();
        newItem.label = label;
        newItem.applicableContentType = contentType;
        newItem.facetField = facetfield;
        return newItem;
    }


    public GknFacet() {
    }


    public GknFacet(Parcel in) {

        // Filling items relies on the list that the field initialiser creates, because
        // readTypedList adds into an existing list.
        this();

        label = in.readString();
        applicableContentType = in.readString();
        facetField = in.readString();
        in.readTypedList(items, GknFacetValue.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    //returns a facetValue otherwise null
    public GknFacetValue addFacetValue(String valueLabel, int valueCount, boolean valueSelected) {

        // If a value with the same label already exists, nothing is added, the existing value
        // keeps its count and flag, and null is returned. For example, adding Water twice leaves
        // one Water entry.
        GknFacetValue newFacetValue = GknFacetValue.create(valueLabel, valueCount, valueSelected);
        GknFacetValue addedFacetValue = null;

        if (getFacetValue(valueLabel) == null) {
            items.add(newFacetValue);
            addedFacetValue = newFacetValue;
        }

        return addedFacetValue;
    }


    public void sortFacetValues() {
        // Collections.sort is stable, so values with equal counts keep their insertion order:
        // counts 3, 7, 3 become 7, 3, 3 with the two 3s in their original order.
        Collections.sort(items, new FacetValueDescendingCountComparator());
    }


    public GknFacetValue getFacetValue(String name) {

        for (GknFacetValue n : items) {
            // Matching is exact and case-sensitive, and the first value with that label is
            // returned.
            if (n.getLabel().equals(name)) {
                return n;
            }
        }

        return null;
    }


    public boolean hasSelectedValues() {

        for (GknFacetValue n : items) {
            if (n.isSelected()) {
                return true;
            }
        }

        return false;
    }


    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(label);
        out.writeString(applicableContentType);
        out.writeString(facetField);
        // The fields must stay in the same order that the Parcel constructor reads them.
        out.writeTypedList(items);
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String name) {
        label = name;
    }


    public String getApplicableContentType() {
        return applicableContentType;
    }

    public void setApplicableContentType(String type) {
        applicableContentType = type;
    }


    public String getFacetField() {
        return facetField;
    }

    public void setFacetField(String field) {
        facetField = field;
    }

    public ArrayList<GknFacetValue> getItems() {
        return items;
    }

    public void setItems(ArrayList<GknFacetValue> values) {
        items = values;
    }


    public class FacetValueDescendingCountComparator implements Comparator<GknFacetValue> {

        @Override
        public int compare(GknFacetValue facetValue1, GknFacetValue facetValue2) {

            // Returns -1 when the first count is larger, so higher counts sort first. It tests
            // equality with equals because getCount returns an Integer.
            return facetValue1.getCount().equals(facetValue2.getCount())
                    ? 0 : facetValue1.getCount() < facetValue2.getCount() ? 1 : -1;
        }
    }


    // variables
    private String label = "";
    private String applicableContentType = "";
    private String facetField = "";
    private ArrayList<GknFacetValue> items = new ArrayList<GknFacetValue>();


    // implementation of Parcelable
    public static final Parcelable.Creator<GknFacet> CREATOR = new Parcelable.Creator<GknFacet>() {
        @Override
        public GknFacet createFromParcel(Parcel in) {
            return new GknFacet(in);
        }

        @Override
        public GknFacet[] newArray(int size) {
            return new GknFacet[size];
        }
    };
}
