// Stand-in for m1.f_2 of a renamed Luban build (its builder); hands on to top.zibin.luban.Luban
// from the compress artifact.
package m1;

import android.content.Context;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

public final class f_2 {

    private final Luban.Builder builder;

    private f_2(Context context) {
        builder = Luban.with(context);
    }

    public static f_2 k(Context context) {
        return new f_2(context);
    }

    /** Sources: paths, files or uris. */
    public <T> f_2 r(List<T> sources) {
        builder.load(sources);
        return this;
    }

    /** Sources up to this many KB are left as they are. */
    public f_2 m(int size) {
        builder.ignoreBy(size);
        return this;
    }

    public f_2 t(j_2 listener) {
        builder.setRenameListener(listener::a);
        return this;
    }

    public f_2 l(b_2 filter) {
        builder.filter(filter::a);
        return this;
    }

    public f_2 s(i_2 listener) {
        builder.setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(String source, File compressFile) {
                listener.a(source, compressFile);
            }

            @Override
            public void onError(String source, Throwable e) {
                listener.b(source, e);
            }
        });
        return this;
    }

    /** Starts compressing; the listener hears of each source. */
    public void n() {
        builder.launch();
    }
}
