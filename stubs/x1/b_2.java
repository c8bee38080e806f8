/* Stand-in for the outside ad library's start-up status (ads are not rebuilt here). */
package x1;

public class b_2 {
}
