/*
 * Holds one facet value: its label, how many results carry it, and whether the user selected it.
 * Instances come from the factories or constructors, and they can be flattened into a Parcel and
 * rebuilt from one.
 */
package nl.selnovex.alterra.groenkennisnet.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class GknFacetValue implements Parcelable
{
    // factory method
    public static GknFacetValue create() {
        return new GknFacetValue();
    }

    // factory method
    public static GknFacetValue create(String label, int count, boolean selected) {

        GknFacetValue newItem = new GknFacetValue();
        newItem.label = label;
        newItem.count = count;
        newItem.selected = selected;
        return newItem;
    }


    //constructor
    public GknFacetValue() {

        label = "";
        count = 0;
        selected = false;
    }

    // Parcelable method
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(label);
        out.writeInt(count);
        // The flag travels as a byte, 1 for true and 0 for false. The Parcel constructor reads the
        // label, the count and this byte in the same order.
        out.writeByte((byte)(selected ? 1 : 0));
    }


    //constructor
    public GknFacetValue(Parcel in) {

        label = in.readString();
        count = in.readInt();
        // Any byte other than 1 is read as false.
        selected = (in.readByte() == 1) ? true : false;
    }


    //property accessor methods
    public String getLabel() {
        return label;
    }

    public void setLabel(String name) {
        label = name;
    }


    /**
     * Count and selection are stored as boxed types. The no-argument constructor and both
     * factories give them non-null values.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer value) {
        count = value;
    }


    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean value) {
        selected = value;
    }

    // variables
    private String label;
    private Integer count;
    private Boolean selected;


    // implementation of Parcelable
    public static final Parcelable.Creator<GknFacetValue> CREATOR = new Parcelable.Creator<GknFacetValue>() {
        @Override
        public GknFacetValue createFromParcel(Parcel in) {
            return new GknFacetValue(in);
        }

        @Override
        public GknFacetValue[] newArray(int size) {
            return new GknFacetValue[size];
        }
    };

}
