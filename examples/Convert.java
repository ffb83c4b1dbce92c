import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.CLQ;
import beldetia.util.ConfigUtils;

import java.util.Arrays;

// Converts molecules to FORMAT (smiles, mol or sdf); a record that can't be read or written
// becomes an error record and the rest still converts.
// java -cp "target/classes:target/dependency/*" examples/Convert.java FORMAT [FILE...]
public class Convert {

    public static void main(String[] args) throws Exception {
	// The first argument is the output format; every later argument goes to the CLQ as an input,
	// and with none the molecules are read from standard input.
	CLQ clq = new CLQ(Arrays.copyOfRange(args, 1, args.length));
	MolExporter exporter = new MolExporter(System.out, args[0]);
	MolImporter[] ins = ConfigUtils.getTargetMolImporters(clq);
	for (int i=0; i<ins.length; i++) {
	    Molecule mol = null;
	    // Passing true turns an unreadable record into an error molecule instead of an exception,
	    // so one bad record does not end the run.
	    while ((mol = ConfigUtils.readMol(ins[i], true)) != null) {
		ConfigUtils.writeMol(mol, exporter, true);
	    }
	    ins[i].close();
	}
    }
}
