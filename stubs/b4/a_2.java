/* Replacement for the outside barcode library's barcode: the text of a code found. */
package b4;

public class a_2 {
    private final String rawValue;

    public a_2(String rawValue) {
        this.rawValue = rawValue;
    }

    public String b() {
        return rawValue;
    }
}
