/*
 * Exercises NativeAdLoader.a, which builds a native ad from JSON in one of two forms: xo, with
 * icon, rating and store, or yo, with a secondary image and advertiser. In these cases the last
 * constructor argument picks the form: 2 gives xo, while 0 and 1 give yo. fo.k3.value and the
 * context held by AdIdHelper decide which prefix the headline gets. tearDown resets both shared
 * values after each test.
 */
package app.clearcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.android.gms.internal.ads.b0_2;
import com.google.android.gms.internal.ads.fo;
import com.google.android.gms.internal.ads.wo;
import com.google.android.gms.internal.ads.xo;
import com.google.android.gms.internal.ads.yo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.webview.AdIdHelper;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    /**
     * JSON fragment left open so each test can append its own fields and the closing brace;
     * org.json accepts the single-quoted keys.
     */
    private static final String AD = "{'headline':'Big Sale','body':'Now','call_to_action':'Get',"
            + "'images':[{'url':'i1'},{'url':'i2'}],'attribution':{'text':'Ad'}";

    @After
    public void tearDown() {
        fo.k3.value = false;
        AdIdHelper.getInstance().context = null;
    }

    @Test
    public void installFormFromAppFields() throws Exception {
        JSONObject json = new JSONObject(AD + ",'app_icon':{'url':'icon'},'rating':4.5,'store':'Play'}");
        xo ad = (xo) new NativeAdLoader(true, false, false, 2).a(new b0_2(), json);
        assertEquals("Big Sale", ad.headline);
        assertEquals("i2", ((wo) ad.images.get(1)).url);
        assertEquals("icon", ad.icon.url);
        assertEquals(4.5, ad.rating, 0);
        assertEquals("Play", ad.store);
        // price is absent from the JSON and comes back as the empty string, not null.
        assertEquals("", ad.price);
        assertEquals("Ad", ad.attribution.text);
        assertNull(ad.mediaView);

        ad = (xo) new NativeAdLoader(true, false, true, 2).a(new b0_2(), new JSONObject(AD + "}"));
        // With no rating key the ad reports -1.0, and with no app_icon the icon is null rather
        // than the call failing.
        assertEquals(-1.0, ad.rating, 0);
        assertEquals("Big Sale", ad.headline);
        assertNull(ad.icon);
    }

    @Test
    public void contentFormAndTestAdLabel() throws Exception {
        JSONObject json = new JSONObject(AD + ",'secondary_image':{'url':'s'},'advertiser':'Shop'}");
        // With fo.k3.value true and no AdIdHelper context, the headline gets the literal "Test Ad
        // : " prefix.
        fo.k3.value = true;
        yo ad = (yo) new NativeAdLoader(true, false, true, 0).a(new b0_2(), json);
        assertEquals("Test Ad : Big Sale", ad.headline);
        assertEquals("s", ad.image.url);
        assertEquals("Shop", ad.advertiser);

        // Once AdIdHelper holds a context, the prefix comes from string resource s7 instead, and
        // the xo form built next gets the same headline.
        AdIdHelper.getInstance().context = RuntimeEnvironment.getApplication();
        ad = (yo) new NativeAdLoader(true, false, true, 1).a(new b0_2(), json);
        assertEquals(RuntimeEnvironment.getApplication().getString(io.selvedex.sdk.R.string.s7) + " : Big Sale", ad.headline);
        xo install = (xo) new NativeAdLoader(true, false, true, 2).a(new b0_2(), json);
        assertEquals(ad.headline, install.headline);

        // Without advertiser, the no-argument loader throws JSONException, so that key is required
        // on the form the default constructor chooses.
        json.remove("advertiser");
        try {
            new NativeAdLoader().a(new b0_2(), json);
            fail();
        } catch (JSONException expected) {
        }
    }
}
