// Stand-in for app.store.StoreBase, the file part that the Kotlin facade StoreKt extends.
package app.store;

public class StoreBase {
}
