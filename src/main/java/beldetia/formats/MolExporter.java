/*
 * Writes each molecule to a stream as one newline-terminated record in a fixed format.
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;

public class MolExporter {

    private OutputStream out;
    private String format;

    public MolExporter(OutputStream out, String format) {
	this.out = out;
	this.format = format;
    }

    public void write(Molecule mol) throws IOException {
	// The text is built before anything is written, so a molecule that fails to export leaves no
	// partial output.
	out.write((mol.exportToFormat(format) + "\n").getBytes());
	out.flush();
    }
}
