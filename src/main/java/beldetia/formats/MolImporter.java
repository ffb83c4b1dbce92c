package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

/*
 * Reads molecules one by one: a molfile / SD file when a V2000 counts line stands by the 4th line,
 * else one SMILES a line, a name may follow after white space.
 */
public class MolImporter {

    private static final IChemObjectBuilder builder = SilentChemObjectBuilder.getInstance();

    private BufferedReader reader;
    private SmilesParser parser = new SmilesParser(builder);
    private boolean sdf = false;
    // header lines lost before the counts line, e.g. a blank title line trimmed off
    private int missingLines = 0;
    private boolean querymode = false;
    // the text of a record that failed to read, until skipRecord()
    private String record = null;

    public MolImporter(InputStream in) throws IOException {
	reader = new BufferedReader(new InputStreamReader(in));
	// The format check must stay within this mark, 65536 chars, or reset() fails.
	reader.mark(65536);
	String line = null;
	int n = 0;
	// Stops at the first line ending in "V2000", reading at most four lines.
	while (!sdf && n < 4 && (line = reader.readLine()) != null) {
	    sdf = line.trim().endsWith("V2000");
	    n++;
	}
	missingLines = sdf ? 4 - n : 0;
	// Rewinds so the lines used for the check are read again as the first record.
	reader.reset();
    }

    public MolImporter(String path) throws IOException {
	this(new FileInputStream(path));
    }

    public void setQueryMode(boolean querymode) {
	this.querymode = querymode;
    }

    public static Molecule importMol(String structure) throws IOException {
	MolImporter molimp = new MolImporter(new ByteArrayInputStream(structure.getBytes()));
	Molecule mol = molimp.read();
	molimp.close();
	if (mol == null) {
	    throw new IOException("No molecule in the structure string.");
	}
	return mol;
    }

    public Molecule read() throws IOException {
	// A record kept from a failed read is parsed again, so read() repeats the same error until
	// skipRecord() drops it.
	if (record == null && (record = nextRecord()) == null) {
	    return null;
	}
	IAtomContainer mol = builder.newAtomContainer();
	try {
	    if (sdf) {
		mol = new MDLV2000Reader(new StringReader(record)).read(mol);
	    } else if (querymode) {
		// For SMARTS the name is split off at the first white space; the parser is given the
		// pattern alone.
		String[] parts = record.split("\\s+", 2);
		if (!Smarts.parse(mol, parts[0])) {
		    throw new CDKException(Smarts.getLastErrorMesg());
		}
		if (parts.length > 1) {
		    mol.setTitle(parts[1]);
		}
	    } else {
		mol = parser.parseSmiles(record);
	    }
	} catch (CDKException e) {
	    // The record is left in place, so the caller can retry or skip it.
	    throw new IOException(e.getMessage(), e);
	}
	// Cleared only after a successful parse.
	record = null;
	return new Molecule(mol);
    }

    /**
     * With no failed record pending, this reads and discards the next record.
     */
    public void skipRecord() throws IOException {
	if (record == null) {
	    nextRecord();
	}
	record = null;
    }

    public void close() throws IOException {
	reader.close();
    }

    // The next SD record up to its "$$$$" line, or the next non-blank line; null at the end.
    private String nextRecord() throws IOException {
	StringBuffer sb = new StringBuffer();
	// Counted down to zero, so the padding goes only in front of the first record.
	for (; missingLines > 0; missingLines--) {
	    sb.append("\n");
	}
	String line = null;
	while ((line = reader.readLine()) != null) {
	    if (!sdf) {
		if (line.trim().length() > 0) {
		    return line.trim();
		}
	    } else if (line.startsWith("$$$$")) {
		return sb.toString();
	    } else {
		sb.append(line);
		sb.append("\n");
	    }
	}
	// A last SD record without "$$$$" is still returned; a blank remainder, or the end of a SMILES
	// file, gives null.
	return sb.toString().trim().length() > 0 ? sb.toString() : null;
    }
}
