/*
 * Base for beans bound to XML with android.sax: bindBean and setupElementListener create one bean
 * per matching element on a BeanList stack, and bindField with its typed wrappers copies child
 * text by reflection into the bean at the head. Parsing goes through a per-thread SAX parser held
 * in XML_PARSER; parseReader drives a RootElement's handler, optionally wrapped by a
 * TreeContentHandler or KMDocumentHandler, while the String variants build standalone trees. The
 * class also wraps byte streams as UTF-8 application/xml restlet representations, creates
 * serializers, and gives subclasses null-tolerant equality helpers and a case-folding hash.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlBean {

    public String kmElementIdReference;

    private enum FieldType {
        STRING, BOOLEAN, INT
    }

    /**
     * Holds one SAXParser per thread, created lazily, so parses running on different threads never
     * share parser state.
     */
    private static final SaxParserHolder XML_PARSER = new SaxParserHolder();

    public Object userData;
    /**
     * Both hooks default to no-ops; setupElementListener calls onStart after the bean is pushed
     * and onParsed before it is popped.
     */
    public abstract static class ElementCallback<T extends XmlBean> {
        public void onParsed(T bean) {
        }

        public void onStart(T bean, Attributes attrs) {
        }
    }

    /**
     * An ElementCallback whose start and end are onStart and onParsed.
     */
    public abstract static class StartEndListener<T extends XmlBean> extends ElementCallback<T> {
        public void start(T bean, Attributes attrs) {
        }

        public void end(T bean) {
        }

        /**
         * Final, so a subclass can customise only through start and end.
         */
        @Override
        public final void onStart(T bean, Attributes attrs) {
            start(bean, attrs);
        }

        @Override
        public final void onParsed(T bean) {
            end(bean);
        }
    }

    /**
     * Like bindBean: the returned Context is the BeanList whose head is the bean being
     * parsed.
     */
    public static <T extends XmlBean> com.pelviza.mobile.android.bean.xml.Context<T> createContext(
            Class<T> klass, Element element, StartEndListener<T> listener) {
        // The fully qualified name avoids a clash with android.content.Context, which this file
        // imports for its parsing methods.
        com.pelviza.mobile.android.bean.xml.Context<T> context =
                new com.pelviza.mobile.android.bean.xml.Context<T>(element);
        setupElementListener(element, context, klass, listener);
        return context;
    }

    /**
     * parseReader with a KMDocumentHandler keeping the tree.
     */
    public static boolean parse(Context context, RootElement root, Reader reader,
            KMDocumentHandler docHandler) throws SAXException, IOException {
        return parseReader(context, root, reader, docHandler);
    }

    /**
     * Builds the KMDocument tree of the text; null for null or empty input and parse failures.
     */
    public static KMDocumentHandler.KMDocument parse(String xml) {
        if (xml == null || xml.length() == 0) {
            return null;
        }
        try {
            KMDocumentHandler docHandler = new KMDocumentHandler();
            XMLReader xmlReader = XML_PARSER.newReader();
            xmlReader.setContentHandler(docHandler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
            // Resets the thread's parser and clears its handler before the tree is returned.
            XML_PARSER.resetParser();
            return docHandler.kmDocument;
        } catch (Exception e) {
            AppLog.errorWithCause("SampleApp", "Error XML Parsing.", e);
        }
        return null;
    }

    /**
     * Builds a TreeContentHandler tree from the text and logs how long parsing took; returns null
     * for null or empty input and for any failure, which is logged.
     */
    public static TreeContentHandler.DocumentRoot parseXmlResult(String responseString) {
        if (responseString == null || responseString.length() == 0) {
            return null;
        }

        try {
            long startTime = System.currentTimeMillis();
            TreeContentHandler contentHandler = new TreeContentHandler();
            XMLReader xmlReader = XML_PARSER.newReader();
            xmlReader.setContentHandler(contentHandler);
            xmlReader.parse(new InputSource(new StringReader(responseString)));
            XML_PARSER.resetParser();
            AppLog.verbose("SampleApp",
                    "XML Parsing took " + (System.currentTimeMillis() - startTime) + " millisecs.");

            return contentHandler.root;
        } catch (Exception e) {
            AppLog.errorWithCause("SampleApp", "Error XML Parsing.", e);
        }

        return null;
    }

    public static boolean parseReader(Context context, RootElement root, Reader inputReader,
            ContentHandler contentHandler) throws SAXException, IOException {
        // A null reader is logged and reported as false rather than thrown; errors raised while
        // parsing propagate as SAXException or IOException.
        if (inputReader == null) {
            AppLog.error("SampleApp",
                    "Parsing returned XML response failed.\nNull input was provided.");
            return false;
        }

        DateTimeFormatHelper.setTwentyFourHour(context, false);

        long startTime = System.currentTimeMillis();

        // The root's own handler drives the bound listeners; a TreeContentHandler or
        // KMDocumentHandler is wrapped around it through its setter, whose return value becomes
        // the reader's handler, and any other handler, null included, is ignored.
        ContentHandler readerHandler = root.getContentHandler();
        if (contentHandler instanceof TreeContentHandler) {
            readerHandler = ((TreeContentHandler) contentHandler).setDelegate(readerHandler);
        } else if (contentHandler instanceof KMDocumentHandler) {
            readerHandler = ((KMDocumentHandler) contentHandler).setWrappedContentHandler(readerHandler);
        }
        XMLReader xmlReader = XML_PARSER.newReader();
        xmlReader.setContentHandler(readerHandler);

        InputSource inputSource = new InputSource(inputReader);

        xmlReader.parse(inputSource);

        XML_PARSER.resetParser();
        AppLog.verbose("SampleApp", "XML Parsing took " + (System.currentTimeMillis() - startTime)
                + " millisecs.");
        return true;
    }

    public static XmlSerializer createSerializer(Context context, OutputStream ostream) {
        XmlSerializer serializer = null;
        try {
            // On failure the error is logged and the serializer built so far is returned, which is
            // null if the factory or newSerializer failed.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            serializer = factory.newSerializer();
            serializer.setOutput(ostream, CharacterSet.UTF_8.getName());
            // A null standalone argument leaves the standalone attribute out of the XML
            // declaration.
            serializer.startDocument(CharacterSet.UTF_8.getName(), null);

            if (context != null) {
                DateTimeFormatHelper.setTwentyFourHour(context, false);
            }

        } catch (Exception e) {
            AppLog.errorWithCause("SampleApp", "Starting XML Writer exception.", e);
        }

        return serializer;
    }

    public static void bindJobList(Element activity, final String name, final List<String> results) {
        // The text of each jobList child is appended to results in document order.
        activity.getChild("jobList").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                results.add(body);
            }
        });
    }

    public static void bindBoolean(Element element, String tagPath, final Object target,
            String targetField) {
        bindField(element, tagPath, target, targetField, FieldType.BOOLEAN);
    }

    public static void bindInt(Element element, String tagPath, final Object target,
            String targetField) {
        bindField(element, tagPath, target, targetField, FieldType.INT);
    }

    public static void bindField(Element element, String tagPath, final Object target,
            final String targetField, final FieldType type) {
        // The path is walked one segment at a time, so "a/b" binds the text of b inside a inside
        // element.
        String[] tags = tagPath.split("/");
        for (String tag : tags) {
            element = element.getChild(tag);
        }

        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Object targetObject = target;
                // With a BeanList the value goes to its current head, the bean for the element
                // being parsed; any other target receives it directly.
                if (target instanceof BeanList<?>) {
                    targetObject = ((BeanList<?>) target).head();
                }

                Class<?> targetClass = targetObject.getClass();
                try {
                    // getDeclaredField finds only fields declared on the runtime class itself, so
                    // inherited fields such as kmElementIdReference cannot be bound this way.
                    Field field = targetClass.getDeclaredField(targetField);
                    if (type.equals(FieldType.STRING)) {
                        field.set(targetObject, body);
                    } else if (type.equals(FieldType.BOOLEAN)) {
                        // parseBoolean gives true only for "true" in any letter case; parseInt
                        // throws on non-numeric text, which the catch below logs while the field
                        // keeps its old value.
                        field.set(targetObject, Boolean.parseBoolean(body));
                    } else if (type.equals(FieldType.INT)) {
                        field.set(targetObject, Integer.parseInt(body));
                    }
                } catch (Exception e) {
                    AppLog.error("SampleApp", "Error setting field: " + targetField
                            + " on " + targetClass.getName());
                }
            }
        });
    }

    public static void bindString(Element element, final String tagPath, final Object target,
            String targetField) {
        bindField(element, tagPath, target, targetField, FieldType.STRING);
    }

    public static <T extends XmlBean> BeanList<T> bindBean(final Class<T> klass,
            Element element, final ElementCallback<T> callback) {

        final BeanList<T> beanList = new BeanList<T>(element);
        setupElementListener(element, beanList, klass, callback);
        return beanList;
    }

    @SuppressWarnings("unchecked")
    static <T extends XmlBean> void setupElementListener(Element element, final BeanList<T> stack,
            final Class<? extends T> klass, final ElementCallback<T> callback) {
        // Beans are created in start and handed to the callback in end, so the listeners of every
        // child element run while the bean is on the stack.
        element.setElementListener(new ElementListener() {
            private boolean pushed;

            @Override
            public void start(Attributes attrs) {
                // pushed records whether this element's start put a bean on the stack; if
                // instantiation fails, end must not pop a bean that belongs to an enclosing
                // element.
                pushed = false;
                try {
                    // Requires an accessible no-arg constructor, which is why the bean classes
                    // keep an empty one.
                    T bean = klass.newInstance();
                    // Attributes are applied before the push and before onStart, so the callback
                    // already sees them.
                    bean.applyAttributes(attrs);
                    stack.push(bean);
                    pushed = true;
                    if (callback != null) {
                        callback.onStart(bean, attrs);
                    }
                } catch (Exception e) {
                    AppLog.errorWithCause("SampleApp", "Could not instantiate bean.", e);
                }
            }

            @Override
            public void end() {
                if (!pushed) {
                    return;
                }
                if (callback != null) {
                    // onParsed runs before pop so that head() still returns the finished bean.
                    callback.onParsed(stack.head());
                }
                stack.pop();
            }
        });
    }

    public static Representation inputRepresentation(final ByteArrayInputStream inputStream) {
        InputRepresentation entity = new InputRepresentation(inputStream,
                MediaType.APPLICATION_XML);
        entity.setCharacterSet(CharacterSet.UTF_8);
        return entity;
    }

    public static Representation outputRepresentation(final ByteArrayOutputStream stream) {
        OutputRepresentation outputRepresentation = new OutputRepresentation(
                MediaType.APPLICATION_XML) {

            @Override
            public void write(OutputStream outputStream) throws IOException {
                // Copies the whole buffer on each write; the size set below is fixed at creation,
                // so the stream must not grow afterwards.
                stream.writeTo(outputStream);

            }
        };

        outputRepresentation.setCharacterSet(CharacterSet.UTF_8);
        outputRepresentation.setSize(stream.size());
        return outputRepresentation;
    }

    /**
     * Called on each bean created by setupElementListener, with its start-tag attributes; both
     * this and assignAttributes do nothing here, and subclasses override either one to read
     * attributes.
     */
    protected void applyAttributes(Attributes attrs) {
        assignAttributes(attrs);
    }

    protected void assignAttributes(Attributes attrs) {
    }

    public static void endDocumentSafely(XmlSerializer xs) {

        // Failures are logged and not rethrown, so callers can end a document without a try block
        // of their own.
        try {
            xs.endDocument();
        } catch (Exception e) {
            AppLog.errorWithCause("SampleApp", "Ending XML Writer exception.", e);
            
        }
    }

    private static final class SaxParserHolder extends ThreadLocal<SAXParser> {
        /**
         * Returns the XMLReader of this thread's parser after turning off external general and
         * parameter entity resolution; a reader that rejects either feature is used as it is.
         */
        XMLReader newReader() {
            SAXParser parser = get();
            XMLReader xmlReader;
            try {
                xmlReader = parser.getXMLReader();
            } catch (SAXException e) {
                throw new RuntimeException(e);
            }
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (Exception e) {
            }
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities",
                        false);
            } catch (Exception e) {
            }
            return xmlReader;
        }

        @Override
        protected SAXParser initialValue() {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The parser is namespace-aware and non-validating; configuration errors become
            // unchecked exceptions, so the first get() on a thread can throw.
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            try {
                return factory.newSAXParser();
            } catch (ParserConfigurationException e) {
                throw new RuntimeException(e);
            } catch (SAXException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Reset errors are ignored; the content handler is then cleared on the reader the parser
         * now hands out, so the last handler is no longer referenced.
         */
        void resetParser() {
            try {
                SAXParser parser = get();
                parser.reset();
            } catch (Exception e) {
            }
            newReader().setContentHandler(null);
        }
    };
    
    /**
     * Subclasses override this to write their content, for example inside PathEntry's id element;
     * generateXML delegates here.
     */
    public void serialize(XmlSerializer xs) throws Exception {
        // no-op
    }

    public void generateXML(XmlSerializer xs) throws Exception {
        serialize(xs);
    }

    /**
     * A hash that agrees with compareToIgnoreCase: each char is folded the way it folds them.
     * Null gives 0.
     */
    public static int hashIgnoreCase(String text) {
        // Each character is upper-cased and then lower-cased before the usual 31-based hash: "Ab",
        // "AB" and "ab" all give 31*97+98 = 3105.
        int h = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
            }
        }
        return h;
    }

    protected static boolean equalObjects(Object first, Object second) {
        // Two nulls are equal and one null is not; otherwise equals decides.
        if ((first != null && second == null) || (first == null && second != null)) {
            return false;
        }

        if (first != null && second != null) {
            if (first.equals(second) == false) {
                return false;
            }
        }

        return true;
    }

    protected static boolean equalLists(List<?> first, List<?> second) {
        if ((first != null && second == null) || (first == null && second != null)) {
            return false;
        }

        if (first != null && second != null) {
            // The lists must match in size and then element by element in the same order, so ["a",
            // null] equals ["a", null] but not [null, "a"].
            if (first.size() != second.size()) {
                return false;
            }

            for (int i = 0; i < first.size(); i++) {
                if (equalObjects(first.get(i), second.get(i)) == false) {
                    return false;
                }
            }
        }

        return true;
    }
}
