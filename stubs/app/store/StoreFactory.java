// Stand-in for app.store.StoreFactory, the file part of the Kotlin facade StoreKt that makes stores.
package app.store;

import app.owner.StoreOwner;

public class StoreFactory {

    /** A new, empty store for the owner. */
    public static Store create(StoreOwner owner) {
        return new Store();
    }
}
