/*
 * Models a closing tag event whose getValue and toString both report the stored tag name.
 */
package unnamed;

public class EndTag extends ParseEvent {

    Attributes attributes;
    String text2;
    String tagName;

    public EndTag(int type, Attributes a, String text, String txt) {
        super(type, null);
        attributes = a;
        // Null text becomes an empty string.
        text2 = text == null ? "" : text;
        tagName = txt;
    }

    public final String getValue() {
        return tagName;
    }

    public String toString() {
        return "EndTag </" + tagName + ">";
    }
}
