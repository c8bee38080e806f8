/* Stand-in for the outside ad library's start-up listener (ads are not rebuilt here). */
package x1;

public interface c_2 {
    void a(b_2 initializationStatus);
}
