// Stand-in for m1.b_2 of a renamed Luban build (its filter, top.zibin.luban.CompressionPredicate).
package m1;

public interface b_2 {

    /** Whether the source is to be compressed. */
    boolean a(String source);
}
