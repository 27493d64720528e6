/*
 * Stand-in for the workforce server's database: the records of the seed files in
 * stubs/resources/stubserver/data (on the class path as stubserver/data/<name>.xml), read once
 * at first use and then kept and changed in memory only.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public final class Data {

    private final Map<String, Rec> files = new HashMap<String, Rec>();

    /** The root element of a seed file: its attributes are settings, its children the records. */
    public synchronized Rec root(String name) {
        Rec root = files.get(name);
        if (root == null) {
            String path = "stubserver/data/" + name + ".xml";
            InputStream in = Data.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new IllegalStateException("Seed file not on the class path: " + path);
            }
            try {
                root = Rec.of(parse(new InputSource(in)).getDocumentElement());
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            files.put(name, root);
        }
        return root;
    }

    public List<Rec> list(String name) {
        return root(name).children;
    }

    /** The first record of a file whose attribute has the value, or null. */
    public Rec find(String name, String attr, String value) {
        if (value == null) {
            return null;
        }
        for (Rec r : list(name)) {
            if (value.equals(r.get(attr))) {
                return r;
            }
        }
        return null;
    }

    /** Parses XML text, as the server reads request bodies; null when it is not well-formed. */
    public static org.w3c.dom.Document parseText(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            return null;
        }
        try {
            return parse(new InputSource(new StringReader(xml)));
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private static org.w3c.dom.Document parse(InputSource source) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (javax.xml.parsers.ParserConfigurationException notSupported) {
                // A parser without the feature still expands no entities (above).
            }
            return factory.newDocumentBuilder().parse(source);
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable XML: " + e.getMessage(), e);
        }
    }
}
