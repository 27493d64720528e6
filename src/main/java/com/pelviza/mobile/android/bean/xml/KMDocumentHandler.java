/*
 * Builds an editable in-memory copy of a parsed XML document as SAX events arrive, and passes
 * every event on to an optional wrapped handler. startElement attaches a new node to the innermost
 * open element, or to the document where it becomes the root, and pushes it onto currentNode.
 * characters adds text to the top node, and endElement pops it. Each node gets a dotted positional
 * id such as "0.2.1", which getDescendantNode follows back down the tree. Removing a child swaps
 * in a placeholder instead of shrinking the list, so sibling ids stay valid, and the tree can be
 * re-serialized with or without those placeholders.
 */
package com.pelviza.mobile.android.bean.xml;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class KMDocumentHandler implements ContentHandler {

    private static final String XSI_NIL = "nil";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSI_PREFIX = "xsi";
    /**
     * Optional handler that also receives every SAX event; null turns forwarding off.
     */
    private ContentHandler wrappedCH = null;

    /**
     * Returns this so the call can be chained when the handler is created. Set it before parsing,
     * because events already delivered are not replayed.
     */
    KMDocumentHandler setWrappedContentHandler(ContentHandler contentHandler){
        this.wrappedCH = contentHandler;
        return this;
    }
    
    /**
     * Top-level container with id "0" that holds a single root element rather than using its
     * children list.
     */
    public static class KMDocument extends KMElementContents {
        public KMElement root;
        public KMDocument(){
            this.id = "0";
        }
        @Override
        public KMElement getDescendantNode( String id ) {
            if ( root == null || id == null ) {
                return null;
            }
            KMElement retVal;
            // Everything before the first dot names the root and is not checked. So "0.3.1"
            // resolves to root child 3, then that child's child 1, while any id without a dot,
            // such as "0" or "7", returns the root.
            int index = id.indexOf( '.' );
            if ( index < 0 ) {
                retVal = root;
            } else {
                retVal = root.getDescendantNode( id.substring( index + 1 ) );
            }
            return retVal;
        }

        @Override
        public void writeToXml( XmlSerializer serializer, boolean includeRemoved ) throws IOException {
            if ( root != null ) {
                // Bind the XSI namespace to the 'xsi' prefix.
                serializer.setPrefix( XSI_PREFIX, XSI_NS );
                root.writeToXml( serializer, includeRemoved );
            }
        }
        
        @Override
        public String toString(){
            return root != null ? root.toString() : "";
        }
        
        /**
         * Text outside the root element is dropped.
         */
        @Override
        void appendText( char[] chars, int start, int length ) {
            // Ignore
        }
        
        @Override
        public KMElement getOrAddChild(String name){
            // A root with the requested local name is returned as is. Otherwise super creates a
            // new element, and the addChild override below makes it the root, replacing any
            // existing one.
            if ( root != null && root.localName != null && root.localName.equals( name ) ) return root;
            return super.getOrAddChild( name );
        }
        
        @Override
        void addChild( KMElement elem ) {
            // The root always gets id "0", so a second top-level element replaces the first rather
            // than sitting beside it.
            elem.id = "0";
            root = elem;
        }
        
        protected KMDocument clone() throws CloneNotSupportedException {
            // super.clone copies the inherited fields, but the root sits outside the children
            // list, so it is deep-cloned here separately.
            KMDocument retVal = (KMDocument)super.clone();
            retVal.root = root != null ? root.clone() : null;
            return retVal;
        }
    }

    public KMElement getCurrentElement() {
        // Index 0 is the innermost open element; with no element open, ArrayList.get throws
        // IndexOutOfBoundsException.
        return currentNode.get( 0 );
    }

    /**
     * Element node with name parts and a parent link; text, children, id and nil flag come from
     * KMElementContents.
     */
    public static class KMElement extends KMElementContents {
        /**
         * One shared placeholder put in the place of removed children. Its overrides turn
         * setParent, clone and every mutation into no-ops, so sharing it across trees keeps no
         * per-tree state.
         */
        static final KMElement REMOVED_ELEMENT = new KMRemovedElement();
        String uri;
        String localName;
        String qName;
        private KMElement parent;

        public KMElement() {}

        public KMElement( String localName ) {
            this.localName = localName;
        }

        public KMElement getParent() {
            return parent;
        }
        
        public void writeToXml( XmlSerializer serializer, boolean includeRemoved ) throws IOException {
            // The qualified name is preferred; an empty or null qName falls back to localName.
            String name = qName == null || qName.length() == 0 ? localName : qName;
            serializer.startTag( uri, name );
            // xsi:nil="true" is written only when the flag was set and the element has neither
            // text nor children.
            if ( isXSINil() ) {
                serializer.attribute( XSI_NS, XSI_NIL, "true" );
            }
            super.writeToXml( serializer, includeRemoved );
            serializer.endTag( uri, name );
        }
        
        @Override
        public String toString(){
            String name = qName == null || qName.length() == 0 ? localName : qName;
            String contents = super.toString();
            return contents != null 
                    ? "<"+name+">"+contents+"</"+name+">\n" 
                    : "<"+name+"/>\n";
        }
        
        /**
         * Removes this element from its parent, if it has one.
         */
        public void removeFromParent(){
            // Removal goes through the parent by id, so the slot is filled with the placeholder
            // and later siblings keep their positions.
            if (parent == null) return;
            parent.removeChildWithId(id);
        }
        
        @Override
        void addChild( KMElement elem ) {
            // The base class assigns the positional id and appends first; the parent link is set
            // afterwards.
            super.addChild( elem );
            elem.setParent( this );
        }

        void setParent( KMElement parent ) {
            this.parent = parent;
        }
        
        @Override
        protected KMElement clone() throws CloneNotSupportedException {
            // super.clone deep-copies the children, but they still name the original as their
            // parent, so they are repointed to the copy. The copy's own parent field still refers
            // to the original's parent.
            KMElement retVal = (KMElement)super.clone();
            retVal.assignParentToChildren();
            return retVal;
        }
        private void assignParentToChildren() {
            if ( children != null ) {
                int count = children.size();
                for ( int n = 0; n < count; n++ ) {
                    // A placeholder child ignores setParent, so this loop leaves it untouched.
                    children.get( n ).setParent( this );
                }
            }
        }
    }
    
    /**
     * Stack of open elements with the top at index 0; startElement pushes and endElement pops.
     */
    private List<KMElement> currentNode = new ArrayList<KMElement>();

    public KMDocument kmDocument = new KMDocument();
    
    
    
    @Override
    public void startElement( String uri, String localName, String qName, Attributes atts )
            throws SAXException {
        
        // With nothing open, the new node goes to the document and becomes the root.
        KMElementContents parent = currentNode.isEmpty() ? kmDocument : currentNode.get( 0 );
        KMElement node;
        // An element named "_" is read back as a placeholder, the form writeToXml produces with
        // includeRemoved, so positions survive a write-and-parse round trip. Elements nested
        // inside it are pushed but never attached, because its addChild ignores them.
        if ( KMRemovedElement.NAME.equals( localName )) {
            node = new KMRemovedElement();
        }
        else {
            node = new KMElement();
            node.uri = uri;
            node.localName = localName;
            node.qName = qName;
            int xsiNilIndex = atts.getIndex( XSI_NS, XSI_NIL );
            // The nil attribute is looked up by the XSI namespace, not by prefix. A missing
            // attribute means false; otherwise its value goes through Formatting.asBoolean with
            // false as the default.
            node.isXSINil = xsiNilIndex < 0 ? false : Formatting.asBoolean( atts.getValue( xsiNilIndex ), false);
        }
        // Attaching before pushing lets the parent assign the node its positional id. The wrapped
        // handler sees the event only after the tree is updated.
        parent.addChild( node );
        currentNode.add( 0, node );
        if ( wrappedCH != null ) wrappedCH.startElement( uri, localName, qName, atts );
    }
    
    @Override
    public void endElement( String uri, String localName, String name )
            throws SAXException {
        // The wrapped handler sees the end event while the element is still on the stack.
        if ( wrappedCH != null ) wrappedCH.endElement( uri, localName, name );
        currentNode.remove( 0 );
    }

    @Override
    public void characters( char[] ch, int start, int length )
            throws SAXException {
        KMElement node = currentNode.get( 0 );
        // appendText drops leading whitespace until the node has text, so indentation alone gives
        // container elements no text.
        node.appendText( ch, start, length );
        if ( wrappedCH != null ) wrappedCH.characters( ch, start, length );
    }
    
    @Override
    public void startDocument() throws SAXException {
        if ( wrappedCH != null ) wrappedCH.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        if ( wrappedCH != null ) wrappedCH.endDocument();
    }

    @Override
    public void startPrefixMapping( String prefix, String uri ) throws SAXException {
        if ( wrappedCH != null ) wrappedCH.startPrefixMapping( prefix, uri );
    }

    @Override
    public void endPrefixMapping( String prefix ) throws SAXException {
        if ( wrappedCH != null ) wrappedCH.endPrefixMapping( prefix );
    }

    @Override
    public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException {
        if ( wrappedCH != null ) wrappedCH.ignorableWhitespace( ch, start, length );
    }

    @Override
    public void processingInstruction( String target, String data ) throws SAXException {
        if ( wrappedCH != null ) wrappedCH.processingInstruction( target, data );
    }

    @Override
    public void setDocumentLocator( Locator locator ) {
        if ( wrappedCH != null ) wrappedCH.setDocumentLocator( locator );
    }

    @Override
    public void skippedEntity( String name ) throws SAXException {
        if ( wrappedCH != null ) wrappedCH.skippedEntity( name );
    }
    
    /**
     * Placeholder that fills a removed child's slot. It is named "_", has no children, ignores
     * every change, and is written only when removed entries are requested.
     */
    private static class KMRemovedElement extends KMElement {
        private static final String NAME = "_";
        public KMRemovedElement(){
            // The id starts empty. A parsed placeholder receives a positional id from its parent's
            // addChild, while the shared REMOVED_ELEMENT keeps "".
            this.id = "";
            this.qName = NAME;
            this.localName = NAME;
        }
        
        @Override
        public void writeToXml( XmlSerializer serializer, boolean includeRemoved ) throws IOException {
            // Written as an empty "_" element, so a later parse turns it back into a placeholder
            // at the same position.
            if (includeRemoved){
                serializer.startTag( uri, localName );
                serializer.endTag( uri,  localName );
            }
        }
        
        @Override
        void addChild( KMElement elem ) {
            // Ignore
        }
        
        @Override
        public KMElement addSimpleChild( String name, String value ){
            return null;
        }
        
        @Override
        protected KMElement clone() throws CloneNotSupportedException {
            // Placeholders are never copied; a cloned tree shares them.
            return this;
        }
        
        @Override
        KMElement getDescendantNode( String id ){
            // Any lookup that passes through a removed slot yields the placeholder itself.
            return this;
        }
        
        @Override
        public KMElement getOrAddChild(String name){
            return null;
        }
        
        @Override
        public void removeChild(KMElement child){
            // Do nothing with child elements.
        }
        @Override
        public void removeChild( String localName ){
            // Do nothing. It has no children
        }
        @Override
        public void removeChildWithId( String id ){
            // Do nothing with child elements.
        }
        @Override
        public void removeFromParent(){
            // Do nothing.
        }
        @Override
        void setParent( KMElement kmElement ){
            // Ignore. We don't need to set the parent on the removed element.
        }
        @Override
        public KMElementContents setText(String text){
            return this;
        }
    }
    
    /**
     * Shared base for the document and its elements: child list, dotted id, accumulated text, and
     * the nil flag read from xsi:nil.
     */
    public static class KMElementContents implements Cloneable {
        List<KMElement> children;
        String id;
        StringBuffer text;
        boolean isXSINil;
        
        public String getId() {
            return id;
        }

        public boolean isXSINil(){
            // The flag counts only while the node is empty. For example, an element parsed as nil
            // that later gets the text "5" reports false.
            return isXSINil ? text == null && (children == null || children.isEmpty()) : false;
        }
        
        public int getChildCount(){
            return children != null ? children.size() : 0;
        }
        
        public KMElement getChild( int index ) {
            // The index is not range-checked, so a bad index on a non-null list throws.
            return children != null ? children.get( index ) : null;
        }

        public KMElement getChild( String localName ){
            if ( children == null ) {
                return null;
            }
            for ( KMElement child : children ) {
                // Returns the first child with that local name; placeholders are named "_".
                if ( child.localName.equals( localName ) ) {
                    return child;
                }
            }
            return null;
        }
        
        public KMElement getOrAddChild(String name){
            // A new list has nothing to search, so the lookup is skipped.
            if (children == null) {
                children = new ArrayList<KMElement>();
            }
            else {
                KMElement retval = getChild( name );
                if (retval != null) return retval;
            }
            KMElement retVal = new KMElement( name );
            addChild( retVal );
            return retVal;
        }
        /**
         * Always appends, even when a child with that name already exists.
         */
        public KMElement addSimpleChild( String name, String value ){
            KMElement retVal = new KMElement( name );
            retVal.setText( value );
            addChild( retVal );
            return retVal;
        }
        
        public String getText(){
            return text != null ? text.toString() : "";
        }

        public KMElementContents setText(String value){
            // A null value clears the text, which lets writeToXml fall through to the children.
            if (value == null){
                this.text = null;
            }
            else if (text == null) {
                text = new StringBuffer( value );
            }
            else {
                // The existing buffer is reused and its contents replaced.
                text.replace( 0, text.length(), value );
            }
            return this;
        }
        public void removeChild(KMElement child){
            // Removal matches by positional id, not by object identity.
            removeChildWithId( child.id );
        }
        
        public void removeChild( String localName ){
            KMElement kmElement = getChild( localName );
            if (kmElement != null){
                removeChildWithId( kmElement.id );
            }
        }
        
        public void removeChildWithId( String id ){
            if ( children == null ) {
                return;
            }
            int count = children.size();
            for ( int n = 0; n < count; n++ ) {
                KMElement child = children.get( n );
                // Ids are compared with equals, and only the first match is replaced.
                if (child.id.equals( id )) {
                    // Detaching clears the removed node's parent; its own subtree is left as it
                    // was.
                    children.get( n ).setParent( null );
                    // Replace it with the shared removed-element placeholder.
                    children.set( n, KMElement.REMOVED_ELEMENT );
                    break;
                }
            }
        }
        
        public KMElementContents copy(){
            // Deep copy through clone; returns null if cloning is refused.
            try {
                return this.clone();
            }
            catch (CloneNotSupportedException e){
                return null;
            }
        }
        
        
        void addChild( KMElement elem ) {
            if ( children == null ) {
                children = new ArrayList<KMElement>();
            }
            // Each id extends the parent's id with the current list size: a parent "0.2" with
            // three children gives the new child "0.2.3". Removed slots keep their placeholders,
            // so the size never drops and ids are not reused.
            elem.id = id + '.' + children.size();
            children.add( elem );
        }

        /**
         * Follows a relative path of child indexes below this node; for example "1.0" means
         * children[1], then that child's children[0]. A non-numeric part throws
         * NumberFormatException, and a bad index throws IndexOutOfBoundsException.
         */
        KMElement getDescendantNode( String id ) {
            if ( children == null || id == null ) {
                return null;
            }
            int index = id.indexOf( '.' );
            if ( index < 0 ) {
                int idx = Integer.parseInt( id );
                return children.get( idx );
            }
            int idx = Integer.parseInt( id.substring( 0, index ) );
            KMElement child = children.get( idx );
            return child.getDescendantNode( id.substring( index + 1 ) );
        }

        void appendText( char[] chars, int start, int length ) {
            int index;
            // Leading whitespace is skipped only until text exists; a whitespace-only chunk before
            // any text leaves text unset, so indentation alone never creates text.
            for ( index = start; text == null && index < start + length; index++ ) {
                if ( !Character.isWhitespace( chars[index] ) ) {
                    break;
                }
            }
            // count is the number of whitespace characters skipped. For example, chunks "\n  "
            // then "ab" give the text "ab", and a further " c" is appended whole, giving "ab c".
            int count = index - start;
            if ( count < length ) {
                appendTextNoWhiteSpace( chars, start + count, length - count );
            }
        }

        private void appendTextNoWhiteSpace( char[] chars, int start, int length ) {
            if ( text == null ) {
                text = new StringBuffer();
            }
            text.append( chars, start, length );
        }

        
        public void writeToXml( XmlSerializer serializer, boolean includeRemoved ) throws IOException {
            // Text takes precedence: a node with both text and children writes only the text, and
            // one with neither writes nothing.
            if ( text != null ) {
                serializer.text( text.toString() );
            }
            else if ( children != null && !children.isEmpty() ) {
                int count = children.size();
                for ( int n = 0; n < count; n++ ) {
                    KMElement child = children.get( n );
                    child.writeToXml( serializer, includeRemoved );
                }
            }
        }

        public String toXMLString( boolean includeRemoved ) {
            // Output is collected in memory, starting with an 8 KB buffer. An IOException is
            // logged and whatever was already written is kept. The document is always ended, and
            // null is returned if the text cannot be read back.
            ByteArrayOutputStream bos = new ByteArrayOutputStream( 8 * 1024 );
            XmlSerializer xmlSerializer = XmlBean.createSerializer( null, bos );
            try {
                writeToXml(xmlSerializer, includeRemoved);
            }
            catch (IOException e){
                AppLog.errorWithCause( "KronosMobile", "Exception creating output XML.", e);
            }
            finally {
                XmlBean.endDocumentSafely( xmlSerializer );
            }
            Representation retVal = XmlBean.outputRepresentation( bos );
            try {
                String result = retVal.getText();
                // The representation is released once its text has been read.
                retVal.release();
                return result;
            }
            catch (Exception e){
                return null;
            }
        }
        
        public Representation asRepresentation( ){
            // Same as toXMLString but always without placeholders, and the representation is
            // returned unread.
            ByteArrayOutputStream bos = new ByteArrayOutputStream( 8 * 1024 );
            XmlSerializer xmlSerializer = XmlBean.createSerializer( null, bos );
            try {
                writeToXml(xmlSerializer, false);
            }
            catch (IOException e){
                AppLog.errorWithCause( "KronosMobile", "Exception creating output XML.", e);
            }
            finally {
                XmlBean.endDocumentSafely( xmlSerializer );
            }
            return XmlBean.outputRepresentation( bos );
        }
        
        @Override
        public String toString(){
            // Text wins over children, and each child's rendering is followed by an extra newline.
            if (text != null) return text.toString();
            if (children != null) {
                StringBuffer retVal = new StringBuffer();
                for ( KMElement child : children ) {
                    retVal.append( child.toString() );
                    retVal.append( '\n' );
                }
                return retVal.toString();
            }
            return "";
                
        }
        
        protected KMElementContents clone() throws CloneNotSupportedException {
            KMElementContents retVal = (KMElementContents)super.clone();
            // Text and children are copied deeply, each child through its own clone, so edits to
            // the copy do not reach the original. Placeholders stay shared.
            retVal.text = text != null ? new StringBuffer( text ) : null;
            if (children != null) {
                retVal.children = new ArrayList<KMElement>( children.size() );
                for ( KMElement elem : children ) {
                    retVal.children.add( elem.clone() );
                }
            }
            else {
                retVal.children = null;
            }
            
            return retVal;
        }
    }
}
