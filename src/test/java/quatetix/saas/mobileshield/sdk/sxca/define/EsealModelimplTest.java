package quatetix.saas.mobileshield.sdk.sxca.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The e-seal model's local data store. */
@RunWith(RobolectricTestRunner.class)
public class EsealModelimplTest {

    @Test
    public void savedDataIsReadBack() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EsealModelimpl model = new EsealModelimpl(RuntimeEnvironment.getApplication(), new HashMap<>());
        String data = "seal-" + System.nanoTime();
        assertTrue(model.saveYMDATA("user1", "seal.png", data));
        assertEquals(data, model.readYMDATA("user1", "seal.png"));
    }
}
