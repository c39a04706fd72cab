// Stand-in for app.owner.StoreOwner, a type of the Kotlin library whose file facade is
// app.store.StoreKt: whatever a Store is made for.
package app.owner;

public interface StoreOwner {
}
