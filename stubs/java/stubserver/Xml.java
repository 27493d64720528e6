/*
 * Part of the workforce server stand-in: writes the XML documents its answers carry.
 */
package stubserver;

public final class Xml {

    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    /** Opens an element; attrs are name, value pairs, and a null value leaves its attribute out. */
    public Xml open(String tag, Object... attrs) {
        start(tag, attrs);
        sb.append('>');
        return this;
    }

    public Xml empty(String tag, Object... attrs) {
        start(tag, attrs);
        sb.append("/>");
        return this;
    }

    /** An element holding only text; nothing is written when the text is null. */
    public Xml text(String tag, Object text) {
        if (text != null) {
            sb.append('<').append(tag).append('>').append(escape(String.valueOf(text)))
                    .append("</").append(tag).append('>');
        }
        return this;
    }

    public Xml close(String tag) {
        sb.append("</").append(tag).append('>');
        return this;
    }

    private void start(String tag, Object[] attrs) {
        sb.append('<').append(tag);
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            if (attrs[i + 1] != null) {
                sb.append(' ').append(attrs[i]).append("=\"").append(escape(String.valueOf(attrs[i + 1]))).append('"');
            }
        }
    }

    public static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
