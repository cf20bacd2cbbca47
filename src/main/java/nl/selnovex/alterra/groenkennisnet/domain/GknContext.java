package nl.selnovex.alterra.groenkennisnet.domain;

// Represents the content type of an item
public enum GknContext
{
    /**
     * Declaration order fixes ordinal() and the order values() returns.
     */
    Text,
    Person,
    Organisation,
    Project
}
