/* Replacement for the outside library's task: here it holds a result that is already there. */
package l3;

public class i_2<T> {
    private final T result;

    public i_2(T result) {
        this.result = result;
    }

    /** Hands the result to the listener. */
    public i_2<T> g(h_2<T> listener) {
        listener.b(result);
        return this;
    }
}
