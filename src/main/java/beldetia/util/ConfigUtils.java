/*
 * Provides static helpers for locating files and reading molecules from configuration values. A
 * structure value is either inline text or a file path or URL; getMolImporter chooses which from
 * the Type ("string", "path", or anything else, meaning a guess by readability) and resolves
 * relative paths against a directory with getPath. The target and query method families differ
 * only in the query-mode flag they pass down, and getMolecule and getMolecules read one or all
 * molecules and then close the importer. readMol and writeMol turn read or export failures into
 * empty molecules carrying the message under IMPORT_EXCEPTION or EXPORT_EXCEPTION, which
 * isReadErrorMol and getReadErrorMessage inspect.
 */
package beldetia.util;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {

    /**
     * Used by getPath to join a directory and a relative path; lineSep is protected so subclasses
     * can build multi-line messages.
     */
    private static final String fileSep = System.getProperty("file.separator");
    protected static final String lineSep = System.getProperty("line.separator");

    /**
     * Separates items in getItems(String), matched as the whole two-character sequence.
     */
    public static final String ITEM_SEPARATOR = "..";
    public static final int ITEM_SEPARATOR_LENGTH = ITEM_SEPARATOR.length();

    /* PROPERTY KEYS */

    /** 
     * Key that specifies the message of the <tt>IOException</tt> 
     * when the molecule read unsuccessfully.
     */
    public static final String IMPORT_EXCEPTION = "IMPORT_EXCEPTION";

    /** 
     * Key that specifies the message of the <tt>MolExportException</tt> 
     * when the molecule write unsuccessfully.
     */
    public static final String EXPORT_EXCEPTION = "EXPORT_EXCEPTION";


    //STATIC DATA HANDLING MEHTODS

    public static InputStream openFileFromUserHomeDir(String filename) {
	try {
	    // Any IOException becomes null, so callers must check the result.
	    return DotfileUtil.open(filename);
	} catch (IOException e) {
	    return null;
	}
    }

    public static String getFilePathFromUserHomeDir(String filename) {
        String userHomePath;
        try {
            // The base directory is the canonical path of DotfileUtil.getDotFile(""); failure to
            // resolve it yields null.
            userHomePath = DotfileUtil.getDotFile("").getCanonicalPath();
        } catch (IOException e1) {
            return null;
        }
        
        String path = userHomePath + File.separator + filename;
        File f = new File(path);
        // Returns null rather than a path to a file that does not exist.
        if (!f.exists()) {
            return null;
        }
        
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }
    
    public static String getContent(BufferedReader reader) throws IOException {
	StringBuffer content = new StringBuffer();
	String line = null;
	// readLine strips line terminators, so each line is re-ended with "\n"; CRLF input comes out
	// with LF only and non-empty content always ends with "\n".
	while ((line = reader.readLine()) != null) {
	    content.append(line);
	    content.append("\n");
	}
	// Closes the caller's reader, so it cannot be read again afterwards.
	reader.close();
	return new String(content);
    }

    //CHEMICAL DATA HANDLING MEHTODS

    public static Molecule getTargetMolecule(String structure)
	throws IOException {

	// Target means query mode off; null type and dir make getMolImporter guess between file and
	// inline text, with no directory prefix.
	return getMolecule(structure,null,null,false);
    }

    public static Molecule[] getTargetMolecules(String structure)
	throws IOException {

	return getMolecules(structure,null,null,false);
    }

    public static Molecule getTargetMolecule(String structure,String type,String dir)
	throws IOException {

	return getMolecule(structure,type,dir,false);
    }

    public static Molecule[] getTargetMolecules(String structure,String type,String dir)
	throws IOException {

	return getMolecules(structure,type,dir,false);
    }

    public static Molecule getQueryMolecule(String structure)
	throws IOException {

	// Query variants pass true so the importer reads in query mode.
	return getMolecule(structure,null,null,true);
    }

    public static Molecule[] getQueryMolecules(String structure)
	throws IOException {

	return getMolecules(structure,null,null,true);
    }

    public static Molecule getQueryMolecule(String structure,String type,String dir)
	throws IOException {

	return getMolecule(structure,type,dir,true);
    }

    public static Molecule[] getQueryMolecules(String structure,String type,String dir)
	throws IOException {

	return getMolecules(structure,type,dir,true);
    }

    public static Molecule getMolecule(String structure,String type,String dir,boolean querymode)
	throws IOException {

	MolImporter molimp = getMolImporter(structure,type,dir,querymode);
	// Only the first molecule is read; any further ones are discarded when the importer closes.
	Molecule mol = molimp.read();
	molimp.close();
	// Empty input raises IOException instead of returning null.
	if (mol == null) {
	    throw new IOException("No molecule object is read.");
	}
	return mol;
    }

    public static Molecule[] getMolecules(String structure,String type,String dir,boolean querymode)
	throws IOException {
	
	MolImporter molimp = getMolImporter(structure,type,dir,querymode);
	ArrayList molarray = new ArrayList();
	Molecule mol = null;
	// Reads until read returns null; a record that fails to parse throws instead of being skipped.
	while ((mol = molimp.read()) != null) {
	    molarray.add(mol);
	}
	molimp.close();
	if (molarray.isEmpty()) {
	    throw new IOException("No molecule object is read.");
	}
	Molecule[] mols = new Molecule[molarray.size()];
	molarray.toArray(mols);
	return mols;
    }

    public static MolImporter getTargetMolImporter(String structure)
	throws IOException {

	return getMolImporter(structure,null,null,false);
    }

    public static MolImporter getTargetMolImporter(String structure,String type,String dir)
	throws IOException {

	return getMolImporter(structure,type,dir,false);
    }

    public static MolImporter getQueryMolImporter(String structure)
	throws IOException {

	return getMolImporter(structure,null,null,true);
    }

    public static MolImporter getQueryMolImporter(String structure,String type,String dir)
	throws IOException {

	return getMolImporter(structure,type,dir,true);
    }

    public static MolImporter getMolImporter(String structure,String type,String dir,
                                             boolean querymode) throws IOException {

        MolImporter molimp = null;
        try {
            if ("string".equalsIgnoreCase(type)) {
                // Reverses the "\n" escaping written by ConfigTools, turning each two-character
                // backslash-n into a line break; getBytes uses the platform default charset.
                structure = structure.replace("\\n", "\n");
                molimp = new MolImporter(new ByteArrayInputStream(structure.getBytes()));
            } else {
                String path = getPath(structure,dir);
	    
                if ("path".equalsIgnoreCase(type)) {
                    // "path" opens the resolved path with no readability check; a missing file
                    // fails in the constructor and is rewrapped below.
                    molimp = new MolImporter(path);
                } else {
                    // Any other type, null included, guesses: "CCO" with dir "/cfg" tests
                    // "/cfg/CCO", which is not readable, so the original unprefixed "CCO" is
                    // parsed as inline text.
                    if (MFileFormatUtil.isURLOrFileName(path) && new File(path).canRead()) {
                        molimp = new MolImporter(path);
                    } else {
                        molimp = new MolImporter(new ByteArrayInputStream(structure.getBytes()));
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is rewrapped; the message names the structure value and adds the
            // cause's message on a new line.
            throw new IOException("Could not read file or structure string: " +
                                  structure + lineSep + e.getMessage());
        }
        
	// Set before the importer is returned, so every read by the caller uses the requested mode.
	molimp.setQueryMode(querymode);
	return molimp;
    }

    public static MolImporter[] getTargetMolImporters(CLQ clq) throws IOException {
	return getTargetMolImporters(clq,null);
    }

    public static MolImporter[] getTargetMolImporters(CLQ clq,List<String> notUsedList) throws IOException {
	if (notUsedList != null) {
	    // Cleared first so that, entry for entry, the list matches the importers this call
	    // returns.
	    notUsedList.clear();
	}
	ArrayList<MolImporter> inlist = new ArrayList<MolImporter>();
	String in = clq.notUsed();
	do {
	    // When notUsed returns null on the first call, one importer on System.in is made and
	    // recorded as "System.in"; otherwise one importer per non-null value, until notUsed
	    // returns null.
	    MolImporter importer = (in != null ? getTargetMolImporter(in) : new MolImporter(System.in));
	    inlist.add(importer);
	    if (notUsedList != null) {
		notUsedList.add(in != null ? in : "System.in");
	    }
	    
	} while ((in = clq.notUsed()) != null);
	
	MolImporter[] ins = new MolImporter[inlist.size()];
	inlist.toArray(ins);
	return ins;
    }

    public static String getMolDir(String structure,String type,String dir){
	// Uses the same choice as getMolImporter: the directory holding the structure file, or dir
	// itself for inline text.
	if ("string".equalsIgnoreCase(type)) {
	    return dir;
	} else {
	    String path = getPath(structure,dir);
	    if ("path".equalsIgnoreCase(type)) {
		return new File(path).getParent();
	    } else {
		if(MFileFormatUtil.isURLOrFileName(path) && new File(path).canRead()) {
		    return new File(path).getParent();
		} else {
		    return dir;
		}
	    }
	}
    }


    public static String getPath(String path, String dir) {
	// Prefixes dir only for relative paths: ("a.mol", "/cfg") gives "/cfg/a.mol", while an
	// absolute path or a null dir is returned unchanged.
	if (dir != null && (!new File(path).isAbsolute())) {
	    return dir+fileSep+path;
	}
	return path;
    }
       

    /*
     * Returns true if the molecule was read erroneous
     * @param mol The molecule object.
     */
    public static boolean isReadErrorMol(Molecule mol) {
	// Only molecules made by readMol after an ignored read error carry this property.
	return mol.getProperty(IMPORT_EXCEPTION) != null;
    }

    /*
     * Returns the message of the <tt>IOException</tt>, null if mol read successful.
     * @param mol The molecule object.
     */
    public static String getReadErrorMessage(Molecule mol) {
	return mol.getProperty(IMPORT_EXCEPTION);
    }

    /*
     * Reads a molecule. If the reading ends with <tt>IOException</tt> a new empty molecule is 
     * created with a property storing the error message. The <tt>IOException</tt> is thrown if
     * <tt>ignoreError</tt> is set to false.
     * @param importer The importer to read the molecule object.
     * @param ignoreError if true ignores the <tt>IOException</tt> 
     */
    public static Molecule readMol(MolImporter importer, boolean ignoreError) 
	throws IOException {
	Molecule mol = null;
	try {
	    // At end of input read returns null, which is passed back unchanged.
	    mol = importer.read();
	} catch (IOException e) {
	    if (ignoreError) {
		try {
		    // Skips the bad record so the next read starts at the following one; a failure while
		    // skipping is ignored.
		    importer.skipRecord();
		} catch (IOException e2) {
		    //ignore error
		}
		// Returning a placeholder instead of throwing gives the caller one result per failed
		// record, with the message stored under IMPORT_EXCEPTION.
		mol = new Molecule();
		mol.setProperty(IMPORT_EXCEPTION,e.getMessage());
	    } else {
		throw e;
	    }
	}
	return mol;
    }
    

    /*
     * Writes a molecule with an exporter.
     * If <tt>MolExportException</tt> was caught an empty molecule object written to the output
     * with a property containing the error message. The <tt>MolExportException</tt> is thrown 
     * if <tt>ignoreError</tt> is set to false.
     * @param mol The molecule object to write.
     * @param exporter The exporter to write the molecule object.
     * @param ignoreError if true ignores the <tt>MolExportException</tt> 
     */
    public static void writeMol(Molecule mol, MolExporter exporter, boolean ignoreError) 
	throws IOException {
	try {	    
	    exporter.write(mol);
	} catch (MolExportException e) {
	    if (!ignoreError) {
		throw e;
	    }
	    // The failed molecule is replaced in the output by an empty one holding the message; if
	    // that write also fails, its exception propagates.
	    mol = new Molecule();
	    mol.setProperty(EXPORT_EXCEPTION,e.getMessage());
	    exporter.write(mol);
	}
    }


}
