/*
 * Checks the FileUtils helpers with files in a TemporaryFolder: saving, reading and copying an
 * object, building download file names, making paths unique, and decoding CSS colours and values
 * returned by scripts.
 */
package app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedObjectReadsBackAndUnreadableFileGivesNull() throws Exception {
        File file = new File(folder.getRoot(), "favicon");
        byte[] data = {1, 2, 3};
        FileUtils.saveObject(file, data);

        assertArrayEquals(data, (byte[]) FileUtils.readObject(file));
        // A file that does not exist reads back as null rather than throwing.
        assertNull(FileUtils.readObject(new File(folder.getRoot(), "missing")));
        File copy = new File(folder.getRoot(), "copy");
        FileUtils.copyFile(file, copy);
        assertArrayEquals(data, (byte[]) FileUtils.readObject(copy));
    }

    @Test
    public void fileNamesComeFromDispositionThenUrlThenDefault() throws Exception {
        // The filename in the Content-Disposition wins over the url's own name.
        assertEquals("report.pdf", FileUtils.buildFileName("https://h.example/a/b.png", "attachment; filename=\"report.pdf\"", "png", "image"));
        // With no disposition, the last path segment b gets the png extension.
        assertEquals("b.png", FileUtils.buildFileName("https://h.example/a/b", null, "png", "image"));
        // A url with no name and no extension falls back to the default name.
        assertEquals("downloadfile", FileUtils.buildFileName("https://h.example/", null, null, "downloadfile"));

        File taken = folder.newFile("b.png");
        // b.png exists, so makeUnique puts -1 before the extension; x.txt has no file and comes
        // back unchanged.
        assertEquals(new File(folder.getRoot(), "b-1.png").getPath(), FileUtils.makeUnique(taken.getPath()));
        assertEquals("x.txt", FileUtils.makeUnique("x.txt"));
    }

    @Test
    public void pageColoursAndScriptValuesAreDecoded() {
        // rgb(16, 32, 48) is 0x10, 0x20, 0x30 with full alpha, giving 0xFF102030.
        assertEquals(0xFF102030, FileUtils.parseColor("rgb(16, 32, 48)"));
        assertEquals(0, Color.alpha(FileUtils.parseColor("rgba(16, 32, 48, 0)")));
        // Text that is not a colour gives 0.
        assertEquals(0, FileUtils.parseColor("transparent-ish"));
        // A JS string loses its quotes, and the literal null gives Java null.
        assertEquals("success", FileUtils.decodeJsValue("\"success\""));
        assertNull(FileUtils.decodeJsValue("null"));
    }
}
