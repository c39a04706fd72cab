/*
 * Checks that ConfirmDialog keeps a title and content set before show and displays them in its
 * tv_title and tv_content views once shown.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dc.battery.monitor2.tracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialog as a caller fills it. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void titleAndContentSetBeforeShowAreShown() {
        // The dialog is given a created and resumed activity as its context so that show can
        // attach its window.
        ConfirmDialog dialog = new ConfirmDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setTitle("Disconnect");
        dialog.setContent("Disconnect the monitor?");
        dialog.show();
        assertEquals("Disconnect", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Disconnect the monitor?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }
}
