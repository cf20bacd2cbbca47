package nl.selnovex.alterra.groenkennisnet.domain;

public class GknConstants {

    // maximum number of records expected
    public static int MAX_ITEM_COUNT = 100;

    /**
     * Key for passing an item index as a parameter; the sending and reading code must use this
     * same name.
     */
    public static String PARAM_INDEX = "index";

}
