/*
 * The two display names of one item id; describe gives null for a name no table supplied.
 */
package o;

public final class ItemType {
    String identifiedName;
    String unidentifiedName;

    public String describe(boolean identified) {
        return identified ? identifiedName : unidentifiedName;
    }
}
