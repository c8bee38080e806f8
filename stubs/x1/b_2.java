package x1;

/** Stand-in for the outside ad library's start-up status (ads are not rebuilt here). */
public class b_2 {
}
