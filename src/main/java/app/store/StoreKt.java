/*
 * Static entry that returns the Store that StoreFactory builds for the given owner.
 */
package app.store;

import app.owner.StoreOwner;

import org.jetbrains.annotations.NotNull;

public final class StoreKt extends StoreBase {

    @NotNull
    public static final Store create(@NotNull StoreOwner owner) {
        return StoreFactory.create(owner);
    }
}
