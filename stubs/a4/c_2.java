/* Replacement for the outside barcode library's entry point: gives the scanner. */
package a4;

public class c_2 {
    public static a_2 a() {
        return new a_2();
    }
}
