/*
 * A singleton enum that parses XML from a character or byte source with a new dom4j reader on each
 * call and returns the document's root element.
 */
package beldetia.util;

import java.io.InputStream;
import java.io.Reader;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public enum SafeXmlReading {
    INSTANCE;

    // dom4j's default reader resolves no external entities
    public SAXReader createSafeSaxReader() {
	return SAXReader.createDefault();
    }

    public Element readRootElementFromXml(Reader reader) throws DocumentException {
	// No reader is shared, so concurrent calls share no parser state.
	return createSafeSaxReader().read(reader).getRootElement();
    }

    public Element readRootElementFromXml(InputStream stream) throws DocumentException {
	return createSafeSaxReader().read(stream).getRootElement();
    }
}
