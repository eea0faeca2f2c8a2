// Stand-in for the nucleus5 library: only the members this app calls, written from its callers.
package nucleus5.presenter;

/** Makes a new T each time it is asked, e.g. the Observable of a request. */
public interface Factory<T> {
    T create();
}
