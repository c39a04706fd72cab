// Stand-in for app.store.Store, a type of the Kotlin library whose file facade is StoreKt.
package app.store;

public class Store {
}
