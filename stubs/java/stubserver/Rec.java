/*
 * Stand-in for the workforce server's stored records (users, employees, pay codes, ...): one
 * element of a seed file in stubs/resources/stubserver/data, kept in memory and changed by calls.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Rec {

    public final String tag;
    public final Map<String, String> attrs = new LinkedHashMap<String, String>();
    public final List<Rec> children = new ArrayList<Rec>();
    public String text;

    public Rec(String tag) {
        this.tag = tag;
    }

    static Rec of(Element e) {
        Rec rec = new Rec(e.getTagName());
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            rec.attrs.put(a.getNodeName(), a.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                rec.children.add(of((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        rec.text = text.toString().trim();
        return rec;
    }

    public String get(String name) {
        return attrs.get(name);
    }

    public String get(String name, String fallback) {
        String v = attrs.get(name);
        return v == null ? fallback : v;
    }

    public int getInt(String name, int fallback) {
        String v = attrs.get(name);
        return v == null ? fallback : Integer.parseInt(v.trim());
    }

    public boolean is(String name) {
        return Boolean.parseBoolean(attrs.get(name));
    }

    /** Words of a space-separated attribute; none when it is absent. */
    public List<String> words(String name) {
        List<String> out = new ArrayList<String>();
        String v = attrs.get(name);
        if (v != null) {
            for (String w : v.trim().split("\\s+")) {
                if (w.length() > 0) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    public Rec set(String name, String value) {
        if (value == null) {
            attrs.remove(name);
        } else {
            attrs.put(name, value);
        }
        return this;
    }

    public List<Rec> all(String childTag) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec c : children) {
            if (c.tag.equals(childTag)) {
                out.add(c);
            }
        }
        return out;
    }

    public Rec first(String childTag) {
        for (Rec c : children) {
            if (c.tag.equals(childTag)) {
                return c;
            }
        }
        return null;
    }
}
