// Stand-in for m1.i_2 of a renamed Luban build (its listener, top.zibin.luban.OnNewCompressListener).
package m1;

import java.io.File;

public interface i_2 {

    void onStart();

    /** The source was compressed (or passed through) to the file. */
    void a(String source, File compressFile);

    void b(String source, Throwable e);
}
