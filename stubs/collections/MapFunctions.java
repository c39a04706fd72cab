// Stand-in for a renamed piece of the Kotlin stdlib map functions: the supertype of MapsKt.
package collections;

class MapFunctions {
}
