/*
 * Checks which card art the app shows by reading the centre pixel of each image view. The test
 * runs with native graphics so that bitmaps hold real pixels. The server's real and virtual card
 * images and the app's default drawables each carry a distinct known colour, so one pixel tells
 * the source apart. assertShows polls because images load on the loader's own threads.
 */
package com.sylatix.incgenhosted.mobile;

import static com.sylatix.incgenhosted.mobile.Screens.rows;
import static com.sylatix.incgenhosted.mobile.Screens.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Card art: the server's images (one colour for real cards, one for virtual), or the app's own on failure. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardImagesTest extends AppTestBase {
    /**
     * Expected centre pixels as ARGB ints, compared exactly with what colour(view) returns.
     */
    private static final int SERVER_REAL_ART = 0xff1e5aa8;
    private static final int SERVER_VIRTUAL_ART = 0xff2e9e5b;
    /** ic_card_default */
    private static final int DEFAULT_REAL_ART = 0xff7a8ca5;
    /** ic_large_card_blank */
    private static final int DEFAULT_VIRTUAL_ART = 0xff2b4a78;

    /** The colour in the middle of the image the view shows (0 while it shows none). */
    private static int colour(ImageView view) {
        // Anything other than a BitmapDrawable, including no drawable at all, yields 0, which none
        // of the expected colours equals.
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Runs the app until the view shows the colour (image loads run on the loader's own threads). */
    private static void assertShows(int colour, ImageView view) {
        // Waits with a limit of 10000 for the colour to match. The assert that follows then fails
        // with both values in hex if the wait ran out.
        AppHost.waitFor(() -> colour(view) == colour, 10000);
        assertEquals(Integer.toHexString(colour), Integer.toHexString(colour(view)));
    }

    private static ImageView realCardImage(DashboardActivity dashboard, int row) {
        return (ImageView) rows(section(dashboard, DashboardFragment.class)).getChildAt(row).findViewById(R.id.card_image);
    }

    /** Opens the first virtual card on the dashboard and returns its card image. */
    private static ImageView virtualCardImage(DashboardActivity dashboard) {
        // Child 0 of the virtual list is the add row, so child 1 is the first virtual card.
        rows(section(dashboard, VirtCardListFragment.class)).getChildAt(1).performClick();
        AppHost.settle();
        Activity details = AppHost.waitForScreen(VirtCardDetailActivity.class);
        return (ImageView) details.findViewById(R.id.full_card_image);
    }

    @Test
    public void cardImagesComeFromTheServerThroughTheSession() throws Exception {
        DashboardActivity dashboard = signIn();

        assertShows(SERVER_REAL_ART, realCardImage(dashboard, 0));
        assertShows(SERVER_VIRTUAL_ART, virtualCardImage(dashboard));
        // Each recorded image request starts with the signed-in user's id, showing it went through
        // the session. The real row asks for height 40 and the virtual details for 180 by 288.
        assertTrue(server.getImageRequests().contains("u1001 /hosted/public/cardimages/real-1001.png?height=40"));
        assertTrue(server.getImageRequests().contains("u1001 /hosted/public/cardimages/virtual-1001.png?height=180&width=288"));
    }

    @Test
    public void failedLoadsShowTheDefaultArt() throws Exception {
        // Card 1002's real image and card 1001's virtual image point at a file that does not load,
        // while card 1001's real art still loads. Row 0 keeps the server art and the other two
        // fall back.
        server.realCardRecord("user@example.com", 1002).addProperty("rcnImageURL", "/public/cardimages/none.png");
        server.realCardRecord("user@example.com", 1001).addProperty("vcnImageURL", "/public/cardimages/none.png");
        DashboardActivity dashboard = signIn();

        assertShows(SERVER_REAL_ART, realCardImage(dashboard, 0));
        assertShows(DEFAULT_REAL_ART, realCardImage(dashboard, 1));
        assertShows(DEFAULT_VIRTUAL_ART, virtualCardImage(dashboard));
    }
}
