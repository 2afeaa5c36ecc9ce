/*
 * Holds three public int values as a plain mutable record.
 */
package unnamed;

public final class Triple {

    public int first;
    public int second;
    public int third;
}
