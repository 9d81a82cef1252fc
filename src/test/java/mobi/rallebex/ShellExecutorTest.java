/*
 * Tests the root shell file helpers on real temporary files: writes keep shell characters as
 * typed, append adds to the end, and a read returns null only for a missing file.
 */
package mobi.rallebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShellExecutorTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rootWriteFileKeepsShellCharactersLiterally() throws Exception {
        File file = folder.newFile();
        String text = "say \"hi\" to $HOME and `id`\nback\\slash \\$PATH \\\"";
        ShellExecutor.rootWriteFile(file.getPath(), text, false);
        ShellExecutor.rootWriteFile(file.getPath(), "more", true);
        // Each write ends with a newline: the first gives text + "\n", and the append adds
        // "more\n".
        assertEquals(text + "\nmore\n", read(file));
        assertEquals(text + "\nmore\n", ShellExecutor.rootReadFile(file.getPath()));
    }

    @Test
    public void rootReadFileGivesNullOnlyForAMissingFile() throws Exception {
        File file = folder.newFile();
        // The file's content matches the shell's missing-file message, yet it is returned as text,
        // so null is not decided from the output alone.
        write(file, "No such file or directory\n");
        assertEquals("No such file or directory\n", ShellExecutor.rootReadFile(file.getPath()));
        assertNull(ShellExecutor.rootReadFile(new File(folder.getRoot(), "missing").getPath()));
    }
}
