/* Replacement for the outside library's success listener of a task. */
package l3;

public interface h_2<T> {
    void b(T result);
}
