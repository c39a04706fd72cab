// Stand-in for m1.j_2 of a renamed Luban build (its rename listener, top.zibin.luban.OnRenameListener).
package m1;

public interface j_2 {

    /** The file name for the compressed copy of the source. */
    String a(String source);
}
