package functions

/** A one-argument callback, as the store's LiveData observers run it. */
typealias SingleArgFunction = (Any?) -> Any?
