/*
 * Wraps a CDK atom container, passes string properties through to it, and renders it as isomeric
 * SMILES, an MDL V2000 molfile or an SD record.
 */
package beldetia.struc;

import beldetia.marvin.io.MolExportException;

import java.io.StringWriter;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.IChemObjectWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class Molecule {

    private IAtomContainer container;

    public Molecule() {
	this(SilentChemObjectBuilder.getInstance().newAtomContainer());
    }

    public Molecule(IAtomContainer container) {
	this.container = container;
    }

    public String getProperty(String key) {
	return container.getProperty(key);
    }

    public void setProperty(String key, String value) {
	container.setProperty(key, value);
    }

    // Formats: "smiles", "mol" (MDL molfile), "sdf" (an SD record with the properties as data fields).
    public String exportToFormat(String format) throws MolExportException {
	StringWriter sw = new StringWriter();
	IChemObjectWriter writer = null;
	// Format names match case-insensitively, and an unknown name fails before any output is made.
	if ("mol".equalsIgnoreCase(format)) {
	    writer = new MDLV2000Writer(sw);
	} else if ("sdf".equalsIgnoreCase(format)) {
	    writer = new SDFWriter(sw);
	} else if (!"smiles".equalsIgnoreCase(format)) {
	    throw new MolExportException("Unknown format: " + format);
	}
	try {
	    if (writer == null) {
		return new SmilesGenerator(SmiFlavor.Isomeric).create(container);
	    }
	    writer.write(container);
	    // Closing flushes the writer into the StringWriter before its text is taken.
	    writer.close();
	} catch (Exception e) {
	    // Any failure from CDK is rewrapped with only its message, so callers deal with one
	    // exception type.
	    throw new MolExportException(e.getMessage());
	}
	// Trailing newlines are stripped so the newline MolExporter appends ends each record exactly
	// once.
	return sw.toString().stripTrailing();
    }
}
