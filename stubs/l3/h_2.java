package l3;

/** Replacement for the outside library's success listener of a task. */
public interface h_2<T> {
    void b(T result);
}
