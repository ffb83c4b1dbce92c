/*
 * Checks ConfigTools on inline XML strings and on config files written to a fresh temp directory;
 * the structure tests share a config whose Rule points at a two-line SMILES file or holds a
 * structure string.
 */
package beldetia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigToolsTest {

    @TempDir
    Path dir;

    @Test
    void isXML() {
        // Blanks before an XML declaration are allowed, and a bare root counts only when its name
        // is given.
        assertTrue(ConfigTools.isXML("  <?xml version=\"1.0\"?><a/>"));
        assertFalse(ConfigTools.isXML("<Config/>"));
        assertTrue(ConfigTools.isXML("<Config/>", "Config"));
    }

    @Test
    void getItems() {
        assertArrayEquals(new String[]{"a", "b", "c"}, ConfigTools.getItems("a,b;c", ",;"));
        // With no separators given, each '..' pair is expected to split: "a..b....c" gives a, b,
        // an empty item between the two pairs in "....", and c.
        assertArrayEquals(new String[]{"a", "b", "", "c"}, ConfigTools.getItems("a..b....c"));
    }

    @Test
    void extractSection() throws Exception {
        String xml = "<R><S n=\"1\"><X/></S><S n=\"2\"/></R>";
        // The match is returned serialized with its children, and no match gives null.
        assertEquals("<S n=\"1\"><X/></S>", ConfigTools.extractSection(new StringReader(xml), "/R/S[@n='1']"));
        assertNull(ConfigTools.extractSection(new StringReader(xml), "/R/T"));
    }

    private File config(String structure) throws IOException {
        Files.writeString(dir.resolve("two.smi"), "CCO\r\nCCN amine\n");
        Path cfg = dir.resolve("c.xml");
        // The structure is pasted into the attribute unescaped, so it must hold no quote or
        // ampersand.
        Files.writeString(cfg, "<Config><Rule Structure=\"" + structure + "\"/></Config>");
        return cfg.toFile();
    }

    private String structureOf(String xml) throws Exception {
        return DocumentHelper.parseText(xml).getRootElement().element("Rule").attributeValue("Structure");
    }

    @Test
    void inlineStructureReferences() throws Exception {
        String out = ConfigTools.inlineStructureReferences(config("two.smi"));
        // Inlining joins the file's lines with a literal backslash-n, drops the CR of the CRLF
        // line and marks the Type as string.
        assertTrue(out.contains("Structure=\"CCO\\nCCN amine\" Type=\"string\""), out);
    }

    @Test
    void convertStructuresToFormat() throws Exception {
        String out = ConfigTools.convertStructures(config("two.smi"), "smiles");
        // Converting to smiles keeps just the file's first molecule as the attribute value.
        assertTrue(out.contains("Structure=\"CCO\" Type=\"string\""), out);
        // the inlined molfile has lost its blank title line to trimming and still reads
        String molfile = structureOf(ConfigTools.convertStructures(config("two.smi"), "mol"));
        assertEquals("CCO", ConfigUtils.getTargetMolecule(molfile, "string", null).exportToFormat("smiles"));
    }

    @Test
    void inlineStructureStringsAreOnlyChecked() throws Exception {
        assertEquals("CCN", structureOf(ConfigTools.inlineStructureReferences(config("CCN"))));
        try {
            // C1CC opens ring bond 1 without closing it, so inlining fails and the message starts
            // with the structure.
            ConfigTools.inlineStructureReferences(config("C1CC"));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Could not read structure: C1CC"), e.getMessage());
        }
    }

    @Test
    void readChemicalTermFilters() throws Exception {
        String xml = "<Root><Filters name=\"f1\">\n  mass() &lt; 500 \n  logp() &lt; 5\n</Filters>"
            + "<Filter name=\"f2\">a</Filter><Other name=\"x\">b</Other></Root>";
        ArrayList list = ConfigTools.readChemicalTermFilters(new ByteArrayInputStream(xml.getBytes()));
        assertEquals(2, list.size());
        // Filters and Filter both count and Other is skipped; text lines are trimmed, blank edge
        // lines dropped and &lt; decoded.
        assertArrayEquals(new String[]{"f1", "mass() < 500\nlogp() < 5"}, (String[]) list.get(0));
        assertArrayEquals(new String[]{"f2", "a"}, (String[]) list.get(1));
    }
}
