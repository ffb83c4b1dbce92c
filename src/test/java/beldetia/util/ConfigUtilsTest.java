/*
 * Checks ConfigUtils on files in a fresh temp directory. It covers dot-file lookup under a swapped
 * user.home and reading target and query molecules from strings, files and standard input. It also
 * covers resolving references against a base directory and carrying on past unreadable or
 * unexportable records as error records.
 */
package beldetia.util;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUtilsTest {

    @TempDir
    Path dir;

    /**
     * Parent directories are created so that nested names like sub/two.smi work, and the absolute
     * path is returned.
     */
    private String write(String name, String content) throws IOException {
        Path path = dir.resolve(name);
        Files.createDirectories(path.getParent());
        Files.writeString(path, content);
        return path.toString();
    }

    @Test
    void userHomeDirFiles() throws IOException {
        String home = System.getProperty("user.home");
        try {
            // user.home is JVM-wide, so it is swapped to the temp dir only inside the try and
            // restored in the finally.
            System.setProperty("user.home", dir.toString());
            String path = write(".beldetia/prefs.txt", "a\nb");
            assertEquals(new File(path).getCanonicalPath(), ConfigUtils.getFilePathFromUserHomeDir("prefs.txt"));
            InputStream in = ConfigUtils.openFileFromUserHomeDir("prefs.txt");
            assertEquals("a\nb\n", ConfigUtils.getContent(new BufferedReader(new InputStreamReader(in))));
            // A missing dot file gives null from both lookups rather than an exception.
            assertNull(ConfigUtils.getFilePathFromUserHomeDir("none.txt"));
            assertNull(ConfigUtils.openFileFromUserHomeDir("none.txt"));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    @Test
    void getContent() throws IOException {
        // CRLF becomes LF, and a newline is added after the last line even when the input lacks
        // one.
        assertEquals("x\ny\n", ConfigUtils.getContent(new BufferedReader(new StringReader("x\r\ny"))));
    }

    @Test
    void getMolecules() throws IOException {
        assertEquals("CCO", ConfigUtils.getTargetMolecule("CCO").exportToFormat("smiles"));
        write("two.smi", "CCO ethanol\n\nCCN\n");
        // The blank line is skipped, giving two molecules; a null type with a base dir resolves
        // the name against that dir.
        Molecule[] mols = ConfigUtils.getTargetMolecules("two.smi", null, dir.toString());
        assertEquals(2, mols.length);
        assertEquals("CCN", mols[1].exportToFormat("smiles"));
        // The molfile's newlines are written as literal backslash-n, and type string still reads
        // it as structure text.
        String molfile = ConfigUtils.getTargetMolecule("OCC").exportToFormat("mol").replace("\n", "\\n");
        assertEquals("OCC", ConfigUtils.getTargetMolecules(molfile, "string", null)[0].exportToFormat("smiles"));
        try {
            ConfigUtils.getTargetMolecule("");
            fail();
        } catch (IOException e) {
            assertEquals("No molecule object is read.", e.getMessage());
        }
    }

    @Test
    void queryModeReadsSmarts() throws IOException {
        assertNotNull(ConfigUtils.getQueryMolecule("[#6]~[#7,#8]"));
        try {
            // The target reader parses SMILES, so this SMARTS-only text must fail there.
            ConfigUtils.getTargetMolecule("[#6]~[#7,#8]");
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    void resolveStructureReference() throws IOException {
        write("sub/two.smi", "CCO\nCCN\n");
        String path = dir + File.separator + "sub/two.smi";
        // A relative reference is joined to the base with the platform separator, while an
        // absolute one ignores the base.
        assertEquals(path, ConfigUtils.getPath("sub/two.smi", dir.toString()));
        assertEquals(path, ConfigUtils.getPath(path, "/elsewhere"));
        assertEquals(dir.resolve("sub").toString(), ConfigUtils.getMolDir("sub/two.smi", null, dir.toString()));
        // The mol dir is the file's parent, or the base itself when the reference is a structure
        // string.
        assertEquals(dir.toString(), ConfigUtils.getMolDir("CCO", null, dir.toString()));
        assertNotNull(ConfigUtils.getQueryMolImporter("sub/two.smi", "path", dir.toString()).read());
        try {
            ConfigUtils.getTargetMolImporter("none.smi", "path", dir.toString());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Could not read file or structure string: none.smi"));
        }
    }

    @Test
    void getTargetMolImporters() throws IOException {
        String a = write("a.smi", "CCO\n");
        String b = write("b.smi", "CCN\n");
        List<String> used = new ArrayList<String>();
        MolImporter[] ins = ConfigUtils.getTargetMolImporters(new CLQ(new String[]{a, b}), used);
        assertEquals(2, ins.length);
        assertEquals("CCN", ins[1].read().exportToFormat("smiles"));
        // Each argument yields one importer in order, and its name is added to used.
        assertEquals(List.of(a, b), used);
        InputStream stdin = System.in;
        try {
            // With no arguments the importer reads standard input; it keeps the stream it was
            // built with, so restoring System.in before read() still works.
            System.setIn(new ByteArrayInputStream("CCC\n".getBytes()));
            ins = ConfigUtils.getTargetMolImporters(new CLQ(new String[0]), used);
        } finally {
            System.setIn(stdin);
        }
        assertEquals("CCC", ins[0].read().exportToFormat("smiles"));
        // The same list is passed again and only System.in remains, so each call starts used
        // afresh.
        assertEquals(List.of("System.in"), used);
    }

    @Test
    void readMolPastBadRecord() throws IOException {
        String path = write("m.smi", "CCO\nC1CC\nCCN\n");
        MolImporter in = ConfigUtils.getTargetMolImporter(path);
        // With true, an unreadable record comes back as an error molecule holding its text. The
        // next call goes on to CCN, then gives null at the end.
        assertFalse(ConfigUtils.isReadErrorMol(ConfigUtils.readMol(in, true)));
        Molecule bad = ConfigUtils.readMol(in, true);
        assertTrue(ConfigUtils.isReadErrorMol(bad));
        assertTrue(ConfigUtils.getReadErrorMessage(bad).contains("C1CC"));
        assertEquals("CCN", ConfigUtils.readMol(in, true).exportToFormat("smiles"));
        assertNull(ConfigUtils.readMol(in, true));
        in = ConfigUtils.getTargetMolImporter(path);
        ConfigUtils.readMol(in, false);
        try {
            // With false, the same C1CC record throws instead.
            ConfigUtils.readMol(in, false);
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    void writeMolPastUnexportable() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MolExporter exporter = new MolExporter(out, "sdf");
        Molecule query = ConfigUtils.getQueryMolecule("[#6]~[#7,#8]");
        ConfigUtils.writeMol(ConfigUtils.getTargetMolecule("CCO"), exporter, true);
        // The SMARTS query fails SD export; with true, an error record carrying EXPORT_EXCEPTION
        // is written in its place, so both records read back.
        ConfigUtils.writeMol(query, exporter, true);
        Molecule[] back = ConfigUtils.getTargetMolecules(out.toString(), "string", null);
        assertEquals(2, back.length);
        assertEquals("CCO", back[0].exportToFormat("smiles"));
        assertNotNull(back[1].getProperty(ConfigUtils.EXPORT_EXCEPTION));
        try {
            // With false, the MolExportException reaches the caller.
            ConfigUtils.writeMol(query, exporter, false);
            fail();
        } catch (MolExportException e) {
        }
    }
}
