/*
 * Exercises the engine's storage helpers on a Robolectric game activity with external storage
 * mounted. It covers OBB detection and extraction, asset loading, preference values and version
 * checks, storage sizes and size formatting, and folder copy, move and delete. The OBB test writes
 * a real zip where the game looks for its main OBB, then checks which entries land on disk. The
 * preference test depends on the order of its calls, because initGameSettings after a purge must
 * find the values saved earlier. Sizes come from ShadowStatFs stats registered for the external
 * storage path.
 */
package com.minelor.engine.utils.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.minelor.enginenew.utils.system.CommonUtils;
import com.minelor.enginenew.utils.system.DeviceInfo;
import com.minelor.woman.B1GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
    private B1GameActivity game;
    private File root;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(B1GameActivity.class).setup().get();
        root = game.getFilesDir();
        // Mounted storage is the starting state; storageSizesAndFolders switches it off and back
        // on to check the unmounted answers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the parent folders first, so nested paths such as deep/y.txt can be written in one
     * call.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The main OBB where the game looks for it: a zip with folders, files and one entry that climbs out. */
    private static void writeMainObb() throws IOException {
        // The file name combines version 1121, which the preference test shows is the current app
        // version, with the app package.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.selritec.tp3gp2/main.1121.com.selritec.tp3gp2.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // "data/" is a directory entry and gets no bytes; each file entry holds "content of "
            // plus its own name, which the reads below compare against.
            for (String name : new String[]{"data/", "data/a.txt", "data/sub/b.txt", "lua/main.lua", "../escape.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
    }

    @Test
    public void obbChecksAndExtraction() throws IOException {
        // Before the OBB exists, both checks and the copy report false.
        assertFalse(CommonUtils.ExitObb());
        assertFalse(CommonUtils.CanReadObbFile());
        assertFalse(CommonUtils.CopyFolderInMainObb("data", new File(root, "none").getPath()));
        writeMainObb();
        assertTrue(CommonUtils.ExitObb());
        assertTrue(CommonUtils.CanReadObbFile());

        File all = new File(root, "unzip/all");
        assertTrue(CommonUtils.UnZipObb(all.getPath()));
        assertEquals("content of data/sub/b.txt", read(new File(all, "data/sub/b.txt")));
        assertEquals("content of lua/main.lua", read(new File(all, "lua/main.lua")));
        // The "../" entry would land next to the target folder; its absence shows that extraction
        // keeps entries inside the target.
        assertFalse(new File(all.getParentFile(), "escape.txt").exists());

        File some = new File(root, "copy/some");
        // The first argument is a comma-separated list of entry prefixes: "data/" copies the whole
        // data tree, lua is left out, and "../" writes nothing outside the target.
        assertTrue(CommonUtils.CopyFolderInMainObb("data/,../", some.getPath()));
        assertEquals("content of data/a.txt", read(new File(some, "data/a.txt")));
        assertTrue(new File(some, "data/sub/b.txt").exists());
        assertFalse(new File(some, "lua").exists());
        assertFalse(new File(some.getParentFile(), "escape.txt").exists());
    }

    @Test
    public void assetsCopyAndLoad() throws IOException {
        String text = DataUtils.LoadAssetsStr(game, "bootLang.json");
        assertTrue(text.contains("\"permission_read_obb\""));
        // A missing asset gives an empty string rather than null, and CopyAssetFolder reports it
        // as false.
        assertEquals("", DataUtils.LoadAssetsStr(game, "missing.json"));
        // A single asset file is copied to a file of the same name under the target folder.
        assertTrue(CommonUtils.CopyAssetFolder("bootLang.json", root.getPath()));
        assertEquals(text, read(new File(root, "bootLang.json")));
        assertFalse(CommonUtils.CopyAssetFolder("missing.json", root.getPath()));
    }

    @Test
    public void preferencesAndVersions() {
        // On a fresh install no version is stored, so the app counts as expired and the language
        // falls back to en_US.
        assertTrue(DataUtils.isFirstInstall());
        assertTrue(DataUtils.isAppVersionExpired());
        assertEquals("en_US", DataUtils.getGameSetLanguageCode());
        DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, "de_DE");
        DataUtils.saveBooleanValue(DataUtils.KEY_HAS_UNZIP_DATA, true);
        DataUtils.saveIntValue(DataUtils.KEY_CURRENT_VERSION, 1121);
        assertEquals("de_DE", DataUtils.getGameSetLanguageCode());
        assertTrue(DataUtils.getSharedPreferences().getBoolean(DataUtils.KEY_HAS_UNZIP_DATA, false));
        assertFalse(DataUtils.isAppVersionExpired());
        // A stored version of 1121 is current, while the lower 1120 counts as expired.
        DataUtils.saveIntValue(DataUtils.KEY_CURRENT_VERSION, 1120);
        assertTrue(DataUtils.isAppVersionExpired());
        assertEquals(DeviceInfo.getExternalStoragePath() + DeviceInfo.APP_SUB_PATH, DataUtils.RESOURCE_ROOT_DIRECTORY);

        // purge drops the cached preferences and initGameSettings reloads them; the language saved
        // before the purge survives.
        DataUtils.purge();
        assertNull(DataUtils.getSharedPreferences());
        DataUtils.initGameSettings();
        assertEquals("de_DE", DataUtils.getGameSetLanguageCode());
    }

    @Test
    public void storageSizesAndFolders() throws IOException {
        assertTrue(DataUtils.isStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DataUtils.isStorageMounted());
        // With storage removed, both the total and the available size are zero.
        assertArrayEquals(new long[]{0, 0}, DataUtils.getSDCardSize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String card = Environment.getExternalStorageDirectory().getPath();
        // 1000 blocks in total, 900 free and 6400 available; at the 4096-byte block size the check
        // below uses, the total is 4,096,000 bytes and the available space is 6400 × 4096 =
        // 26,214,400 bytes, exactly 25 MiB.
        ShadowStatFs.registerStats(card, 1000, 900, 25 * 256);
        assertArrayEquals(new long[]{1000L * 4096, 25L * 1024 * 1024}, DataUtils.getSDCardSize());
        // Under the default threshold, 25 MiB available is not enough.
        assertFalse(DataUtils.isStorageSpaceEnough());
        assertTrue(DataUtils.isStorageSpaceEnough(75 * 1024 * 1024));

        // Fixing the locale keeps the decimal separator a dot in the formatted sizes.
        Locale.setDefault(Locale.US);
        // Sizes step by 1024: 5,000,000 / 1,048,576 ≈ 4.768, shown as 4.77MB with two decimals or
        // 4.8MB with the one-decimal flag; 1000 bytes is about 0.977 KB, shown as 0.98KB; sizes
        // under 1024 stay in bytes.
        assertEquals("4.77MB", DataUtils.formatSize(5_000_000));
        assertEquals("4.8MB", DataUtils.formatSize(5_000_000, true));
        assertEquals("500B", DataUtils.formatSize(500));
        assertEquals("0.98KB", DataUtils.formatSize(1000));

        File source = new File(root, "src");
        write(new File(source, "x.txt"), "x");
        write(new File(source, "deep/y.txt"), "y");
        File target = new File(root, "dst");
        write(new File(target, "old.txt"), "old");
        // copyFolder replaces the target: the nested file arrives and the target's own old.txt is
        // gone.
        assertTrue(DataUtils.copyFolder(source.getPath(), target.getPath()));
        assertEquals("y", read(new File(target, "deep/y.txt")));
        assertFalse(new File(target, "old.txt").exists());
        File moved = new File(root, "moved");
        // moveFolder leaves nothing at the source path.
        assertTrue(DataUtils.moveFolder(target.getPath(), moved.getPath()));
        assertFalse(target.exists());
        assertEquals("x", read(new File(moved, "x.txt")));
        DataUtils.deleteFileRecursively(moved.getPath());
        assertFalse(moved.exists());
        // A file in a subfolder that cannot be read (not even by root) fails the move; the source stays.
        Files.createSymbolicLink(new File(source, "deep/mem").toPath(), Paths.get("/proc/self/mem"));
        assertFalse(DataUtils.moveFolder(source.getPath(), moved.getPath()));
        assertEquals("y", read(new File(source, "deep/y.txt")));

        String external = DeviceInfo.getExternalStoragePath();
        File res = write(new File(external + DeviceInfo.APP_SUB_PATH, "res.bin"), "r");
        File login = write(new File(external + DeviceInfo.DOC_SUB_PATH, "LOGININFO.tfl"), "l");
        File save = write(new File(external + DeviceInfo.DOC_SUB_PATH, "save.sav"), "s");
        File list = write(new File(external + DeviceInfo.DOC_SUB_PATH, "StreamingListSave.tfl"), "t");
        // With true, the resource folder and StreamingListSave.tfl are removed, while save.sav in
        // the document folder is kept.
        DataUtils.deleteExistingAssetFile(true);
        assertFalse(res.exists());
        assertFalse(list.exists());
        assertTrue(save.exists());
        // The full delete also removes save files but still keeps LOGININFO.tfl.
        DataUtils.deleteAllExistingAssetFile();
        assertFalse(save.exists());
        assertTrue(login.exists());
    }
}
