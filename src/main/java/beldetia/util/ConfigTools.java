/*
 * Provides configuration helpers: recognising XML text, splitting item lists, pulling out one
 * XPath-selected element as XML text, and rewriting structure references inside an XML document.
 * The convertStructures path parses a file with a SAX reader from SafeXmlReading and visits every
 * element that has a Structure attribute. When that value names a readable file or URL, or Type is
 * "path", the value is replaced by the file content, or by the molecule re-exported to a given
 * format, encoded on one line with "\n" escapes and Type set to "string". Relative references are
 * resolved against the parsed file's directory through the inherited getPath. Filter definitions
 * are read into name/value pairs.
 */
package beldetia.util;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Inherits ITEM_SEPARATOR, lineSep, getPath, getContent and getMolecule from ConfigUtils.
 */
public class ConfigTools extends ConfigUtils {

    public static boolean isXML(String text){
	return isXML(text,null);
    }    

    public static boolean isXML(String text,String rootname){
	text = text.trim();
	// Leading whitespace is ignored; with rootname "config", text beginning "<config" counts as
	// XML even without a declaration.
	return text.startsWith("<?xml") || (rootname != null && text.startsWith("<"+rootname));
    }
   
    public static String[] getItems(String input, String delim) {
	// Each character of delim is a separator and empty tokens are skipped, so "a,,b" split on ","
	// gives {"a","b"}.
	StringTokenizer st = new StringTokenizer(input,delim);
	String[] items = new String[st.countTokens()];
	int i=0;
	while (st.hasMoreTokens()) {
	    items[i++] = st.nextToken();
	}
	return items;
    }

    public static String[] getItems(String input) {
	ArrayList list = new ArrayList();
	int index = 0;
	int start = 0;
	// Splits on the whole ".." sequence and keeps empty items: "a....b" gives "a" (start becomes
	// 3), then "" (start becomes 5), then "b" from the remainder.
	while ((index = input.indexOf(ITEM_SEPARATOR,start)) != -1) {
	    list.add(input.substring(start, index));
	    start = index+ITEM_SEPARATOR_LENGTH;
	}
	// The remainder is always added, so input with no separator yields one item and empty input
	// yields one empty string.
	list.add(input.substring(start));
	String[] result = new String[list.size()];
	list.toArray(result);
	return result;
    }


    public static String extractSection(Reader reader, String path)
	throws DocumentException,IOException {
	
        Element root = SafeXmlReading.INSTANCE.readRootElementFromXml(reader);

	XPath xpath = DocumentHelper.createXPath(path);
	// The XPath must select an element, and only its first match is used; no match returns null.
	Element element = (Element)xpath.selectSingleNode(root);
	if (element == null) {
	    return null;
	}

	StringWriter strwriter = new StringWriter();
	XMLWriter xmlwriter = new XMLWriter(strwriter);
        
	xmlwriter.write(element);
	xmlwriter.flush();
	xmlwriter.close();
	return strwriter.toString();
    }

     public static String inlineStructureReferences(File file) throws IOException {
        // A null format inlines the raw file content instead of converting the molecule.
        return convertStructures(file, null);
    }

    public static String convertStructures(File file, String format) throws IOException {
        Element root = null;
        Document doc = null;
        try {
            SAXReader saxr = SafeXmlReading.INSTANCE.createSafeSaxReader();
            doc = saxr.read(file);
            root = doc.getRootElement();
        } catch (DocumentException e) {
            // Parse failures are wrapped so callers handle only IOException.
            throw new IOException("Could not parse file as XML.",e);
        }
        // The tree is changed in place, so the document serialised next carries the rewritten
        // attributes.
        convertStructures(root, file.getParent(), format);
        StringWriter strwriter = new StringWriter();
        XMLWriter xmlwriter = new XMLWriter(strwriter,OutputFormat.createPrettyPrint());
        try {
            xmlwriter.write(doc);
        } finally {
            xmlwriter.close();
        }
        return strwriter.toString();
    }

    public static void convertStructures(Element root, String dir) throws IOException {
        convertStructures(root, dir, null);
    }

    public static void convertStructures(Element root, String dir, String format) throws IOException {
        // Matches every element in the document with a Structure attribute, at any depth.
        XPath path = DocumentHelper.createXPath("//*[@Structure]");
        List list = path.selectNodes(root);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Element el = (Element)it.next();
            convertStructure(el, dir, format);
        }
    }

    public static void convertStructure(Element element, String dir) throws IOException {
        convertStructure(element, dir, null);
    }

    public static void convertStructure(Element element, String dir, String format) throws IOException {
        String structure = element.attributeValue("Structure");
        if (structure != null) {
            String path = getPath(structure, dir);
            String type = element.attributeValue("Type");
            // Type "path" forces file handling even for an unreadable file, which then fails while
            // reading; otherwise a readable file or URL is detected, e.g. Structure "mols/a.mol"
            // with dir "/cfg" is tested as "/cfg/mols/a.mol".
            if (("path".equalsIgnoreCase(type)) ||
                (MFileFormatUtil.isURLOrFileName(path) && new File(path).canRead())) {                
                // Marking it "string" makes getMolImporter later decode the "\n" escapes instead
                // of treating the value as a path.
                element.addAttribute("Type", "string");
                if (format == null) {
                    element.addAttribute("Structure", convertFileContent(path));
                } else {
                    // Only the first molecule of the file is read and exported.
                    Molecule mol = getMolecule(structure,"path",dir,false);
                    structure = mol.exportToFormat(format);
                    element.addAttribute("Structure", convertString(structure));
                }
            } else {
                try {
                    // only checks that the inline structure string is readable
                    MolImporter.importMol(structure);
                } catch (IOException e) {
                    // The message carries the structure text and the importer's message on a new
                    // line.
                    throw new IOException("Could not read structure: " + structure + lineSep + e.getMessage());                    
                }
            } 
        } 
    }

    private static String convertFileContent(String path) throws IOException {
        // getContent closes this reader once it has read everything.
        BufferedReader reader = new BufferedReader(new FileReader(path));
        return convertString(getContent(reader));
    }

    // Encodes line breaks as "\n", protecting existing "\n" sequences as "\N".
    private static String convertString(String inputString) {
        // Trimming drops surrounding blank lines; then "a\nb" with a real line break becomes the
        // single line "a\\nb", while a literal backslash-n in the input becomes "\N".
        String result = inputString.trim();
        result = result.replace("\\n", "\\N");
        result = StringUtil.convertToUNIXStyle(result);
        result = result.replace("\n", "\\n");
        return result;
    }

    
    
    public static ArrayList readChemicalTermFilters(InputStream stream) 
	throws DocumentException {
	
	ArrayList result = new ArrayList();
	
        Element root = SafeXmlReading.INSTANCE.readRootElementFromXml(stream);
	
	// Selects direct children of the root named Filters or Filter; each result is {name, text},
	// and name is null when the attribute is absent.
	List filters = root.selectNodes("Filters | Filter");
	
	for (int i=0; i<filters.size(); i++) {
	    Element node = (Element)filters.get(i);
	    String name = node.attributeValue("name");
	    String value = node.getText();
	    value = value.trim();
	    value = StringUtil.convertToUNIXStyle(value);
	    // The tokenizer drops empty lines and each line is trimmed, so "  a \n\n  b " becomes
	    // "a\nb".
	    StringTokenizer st = new StringTokenizer(value,"\n");
	    StringBuffer sb = new StringBuffer();
	    boolean firstLine = true;
	    while (st.hasMoreElements()) {
		if (!firstLine) {
		    sb.append("\n");
		}
		sb.append(st.nextToken().trim());
		firstLine = false;
	    }

	    value = sb.toString();
	    result.add(new String[]{name,value});
	}
		
	return result;
    }
    

}
