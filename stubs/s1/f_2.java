/* Stand-in for the outside ad library's ad request (ads are not rebuilt here); it holds nothing. */
package s1;

public class f_2 {
    /** Builds a request. */
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
