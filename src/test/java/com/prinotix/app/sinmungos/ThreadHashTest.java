/*
 * Checks ThreadHash's startup check. Each run builds a small APK file, reinstalls the app's
 * package with sourceDir set to it, serves a hash list and a market page from a SiteServer,
 * launches ThreadHash and reads whether the activity finishes or shows a dialog. run() keeps the
 * current server in site so the @After method can stop it.
 */
package com.prinotix.app.sinmungos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AppHosts;
import sites.SiteServer;
import util.ServerClient;

@RunWith(RobolectricTestRunner.class)
public class ThreadHashTest {
    /**
     * Holds only the most recent server, so a test that calls run() more than once stops the
     * previous server first.
     */
    private SiteServer site;

    @After
    public void stop() {
        if (site != null) {
            site.stop();
        }
    }

    /** An APK whose contents end where its signing block starts. */
    private static File apk(byte[] contents) throws Exception {
        File file = File.createTempFile("app", ".apk");
        byte[] block = new byte[40];
        // The end record has a central directory size of 0 and an offset of contents.length + 40,
        // which is where the signing block ends. For 5000 content bytes that offset is 5040.
        ByteBuffer eocd = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        eocd.putInt(0x06054b50).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0)
                .putInt(contents.length + block.length).putShort((short) 0);
        // The block's last 24 bytes hold its size without the leading 8-byte size field (40 - 8 =
        // 32), then the 16-byte magic. Going back from 5040 by 32 + 8 lands on 5000, the value the
        // test expects.
        ByteBuffer tail = ByteBuffer.wrap(block, 16, 24).order(ByteOrder.LITTLE_ENDIAN);
        tail.putLong(block.length - 8).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(contents);
            out.write(block);
            out.write(eocd.array());
        }
        return file;
    }

    private ThreadHash run(String apkHash, File sourceDir) throws Exception {
        site = AppHosts.start(apkHash, AppHosts.market("3.2.8"));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo("com.prinotix.app.sinmungos", 0);
        // The hash compared with the served list is the one computed from this path.
        info.applicationInfo.sourceDir = sourceDir.getPath();
        shadowOf(pm).installPackage(info);
        ThreadHash activity = Robolectric.buildActivity(ThreadHash.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void contentsSizeStopsAtTheSigningBlock() throws Exception {
        File signed = apk(new byte[5000]);
        assertEquals(5000, ServerClient.getContentsSize(new RandomAccessFile(signed, "r")));
        File plain = File.createTempFile("plain", ".apk");
        new FileOutputStream(plain).close();
        // An empty file has no end record and counts as 0 bytes of contents.
        assertEquals(0, ServerClient.getContentsSize(new RandomAccessFile(plain, "r")));
    }

    @Test
    public void passOrListedHashFinishes() throws Exception {
        File file = apk("contents".getBytes(StandardCharsets.UTF_8));
        String hash = ThreadHash.computeApkHash(file.getPath());
        assertEquals(32, hash.length());
        // The three accepted forms are a "release " line with the lowercase hash and a trailing
        // newline, the bare hash, and the literal PASS.
        assertTrue(run("release " + hash.toLowerCase() + "\n", file).isFinishing());
        site.stop();
        assertTrue(run(hash, file).isFinishing());
        site.stop();
        assertTrue(run("PASS", file).isFinishing());
    }

    @Test
    public void mismatchShowsBlockingDialog() throws Exception {
        ThreadHash activity = run("release 0123456789ABCDEF0123456789ABCDEF", apk(new byte[10]));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("앱을 실행할 수 없습니다.", shadowOf(dialog).getMessage().toString());
        // Clicking the positive button is what finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // an APK that can't be read has no hash to find in the list
        site.stop();
        // The list here names exactly what computeApkHash gives for an empty path.
        assertFalse(run("release " + ThreadHash.computeApkHash(""), new File("")).isFinishing());
    }
}
