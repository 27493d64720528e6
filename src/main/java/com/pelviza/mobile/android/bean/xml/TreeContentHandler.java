package com.pelviza.mobile.android.bean.xml;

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

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.logging.AppLog;

/**
 * SAX {@link ContentHandler} which builds a tree of {@link XmlElement}s during parsing.
 * A delegate can be installed to receive the same SAX events, e.g. to attach
 * other data while the tree is built.
 */
public class TreeContentHandler implements ContentHandler
{
	/**
	 * Constructor
	 */
	public TreeContentHandler()
	{
		delegate = null;
		root     = new DocumentRoot();
		// Index 0 is the innermost open element: elements are pushed and popped at the front of
		// the list.
		elementStack = new ArrayList<XmlElement>();
	}

	/**
	 * The element currently being parsed.
	 * 
	 * @return The innermost open element
	 */
	public XmlElement currentElement()
	{
		// Throws IndexOutOfBoundsException when no element is open, before the first startElement
		// or after the last endElement.
		return elementStack.get(0);
	}

	/**
	 * @param handler
	 *            receiving all SAX events after this handler
	 */
	TreeContentHandler setDelegate(ContentHandler handler)
	{
		delegate = handler;

		return this;
	}

	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	@Override
	public void characters( char[] chars, int iStart, int iLength ) throws SAXException
	{
		// The third SAX argument is a length, not an end index, and it is handled as a count all
		// the way down to StringBuffer.append.
		elementStack.get(0).appendCharacters(chars, iStart, iLength);

		if( delegate != null )
		{
			delegate.characters(chars, iStart, iLength);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException
	{
		if( delegate != null )
		{
			delegate.endDocument();
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement( String uri, String localName, String name ) throws SAXException
	{
		// The delegate is called before the pop, so during its endElement currentElement() still
		// returns the element being closed.
		if( delegate != null )
		{
			delegate.endElement(uri, localName, name);
		}

		elementStack.remove(0);
	}

	/**
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	@Override
	public void endPrefixMapping( String prefix ) throws SAXException
	{
		if( delegate != null )
		{
			delegate.endPrefixMapping(prefix);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	@Override
	public void ignorableWhitespace( char[] chars, int iStart, int iLength ) throws SAXException
	{
		if( delegate != null )
		{
			delegate.ignorableWhitespace(chars, iStart, iLength);
		}

	}

	/**
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void processingInstruction( String target, String data ) throws SAXException
	{
		if( delegate != null )
		{
			delegate.processingInstruction(target, data);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	@Override
	public void setDocumentLocator( Locator locator )
	{
		if( delegate != null )
		{
			delegate.setDocumentLocator(locator);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	@Override
	public void skippedEntity( String name ) throws SAXException
	{
		if( delegate != null )
		{
			delegate.skippedEntity(name);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException
	{
		if( delegate != null )
		{
			delegate.startDocument();
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement( String uri, String localName, String name, Attributes atts ) throws SAXException
	{
		// The first element goes to the DocumentRoot. Every later one goes to the innermost open
		// element.
		XmlNode node  = elementStack.isEmpty() ? root : elementStack.get(0);
		XmlElement elementToAdd = null;
		// An element with local name "_" becomes a placeholder without namespace or nil. Its
		// children are still pushed, but NullElement.addChild drops them.
		if( "_".equals(localName) )
		{
			elementToAdd = new NullElement();
		}
		else
		{
			elementToAdd = new XmlElement();
			// tagName gets the SAX local name and localName gets the qualified name. Output
			// prefers localName when it is non-empty.
			elementToAdd.namespace = uri;
			elementToAdd.tagName  = localName;
			elementToAdd.localName = name;

			// nil is taken only from an xsi:nil attribute. false is passed as the fallback for its
			// value.
			int nilIndex = atts.getIndex(XSI_NAMESPACE, NIL_ATTRIBUTE);
			if (nilIndex < 0)
			{
				elementToAdd.nil = false;
			}
			else
			{
				elementToAdd.nil = DateTimeFormatHelper.parseBooleanOr( atts.getValue(nilIndex), false);
			}
		}

		node.addChild(elementToAdd);
		
		// The element is pushed after it is attached, so its dotted name is already set when the
		// delegate sees it.
		elementStack.add(0, elementToAdd);

		if( delegate != null )
		{
			delegate.startElement(uri, localName, name, atts);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void startPrefixMapping( String prefix, String uri ) throws SAXException
	{
		if( delegate != null )
		{
			delegate.startPrefixMapping(prefix, uri);
		}
	}

	/**
	 * Used both to read xsi:nil while parsing and to write it back with the "xsi" prefix.
	 */
	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
	private static final String XSI_PREFIX = "xsi"; //$NON-NLS-1$
	private static final String NIL_ATTRIBUTE = "nil"; //$NON-NLS-1$

	/** The optional handler receiving all SAX events */
	private ContentHandler delegate;

	/** The root element */
	public DocumentRoot root;

	/** The current element stack */
	private List<XmlElement> elementStack;

	/**
	 * Each node's name is its dotted index path from the root, e.g. "0.3.1". findByPath resolves
	 * these names back to nodes.
	 */
	public static class XmlNode implements Cloneable
	{
		String name;
		StringBuffer text;
		List<XmlElement> children;
		boolean nil;
		
		/**
		 * Append these characters to a text field within this element.
		 * 
		 * @param chars
		 * @param iStart
		 * @param iLength
		 */
		private void appendText( char[] chars, int iStart, int iLength )
		{
			// text stays null until non-whitespace arrives. isNil and toString depend on that.
			if( text == null )
			{
				text = new StringBuffer();
			}

			text.append(chars, iStart, iLength);
		}

		/**
		 * Add a child and name it by its index path.
		 * 
		 * @param e
		 *            the child to add
		 */
		void addChild( XmlElement e )
		{
			if( children == null )
			{
				children = new ArrayList<XmlElement>();
			}

			// The suffix is the child's position at insertion. A child added third under "0.3"
			// becomes "0.3.2". Removal leaves a placeholder in its slot, so later siblings keep
			// their names.
			e.name = name + '.' + children.size();
			children.add(e);
		}

		/**
		 * Create and add a child holding the given text.
		 * 
		 * @param tagName
		 * @param text
		 * @return The new child
		 */
		public XmlElement createChild( String tagName, String text )
		{
			XmlElement e = new XmlElement(tagName);
			e.setText(text);
			addChild(e);
			return e;
		}

		/**
		 * Append these characters, skipping leading whitespace.
		 * 
		 * @param chars
		 * @param iStart
		 * @param iLength
		 */
		void appendCharacters( char[] chars, int iStart, int iLength )
		{
			// Leading whitespace is trimmed only at the start of the text: chunks " a" and " b"
			// append as "a b". Trailing whitespace is kept, and an all-whitespace chunk before any
			// text appends nothing.
			while( (text == null) && (iLength > 0) && (Character.isWhitespace(chars[iStart])) )
			{
				iStart++;
				iLength--;
			}

			if( iLength > 0 )
			{
				appendText(chars, iStart, iLength);
			}
		}

		public Representation toRepresentation()
		{
			// 8 KB is only the initial capacity; the stream grows as needed.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8 * 1024);
			XmlSerializer serializer = XmlBean.createSerializer(null, baos);
			try
			{
				// A failed write is logged, and the document is still ended in finally. Any
				// partial output is returned.
				writeTo(serializer, false);
			}
			catch (IOException e)
			{
				AppLog.errorWithCause("ShiftClient", "Exception creating output XML.", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			finally
			{
				XmlBean.endDocumentSafely(serializer);
			}
			return XmlBean.outputRepresentation(baos);
		}

		@Override
		protected XmlNode clone() throws CloneNotSupportedException
		{
			// super.clone is shallow, so text and children are copied here. Each child clone is
			// deep through its own clone.
			XmlNode nclone = (XmlNode) super.clone();
			nclone.text = text != null ? new StringBuffer(text) : null;
			if( children != null )
			{
				nclone.children = new ArrayList<XmlElement>(children.size());
				for( XmlElement item : children )
				{
					nclone.children.add(item.clone());
				}
			}
			else
			{
				nclone.children = null;
			}
			return nclone;
		}

		public XmlNode copy()
		{
			try
			{
				return clone();
			}
			catch( CloneNotSupportedException e )
			{
				// Callers get null if cloning fails.
				return null;
			}
		}

		/**
		 * Get a child at an index.
		 * 
		 * @param index
		 * @return The value
		 */
		public XmlElement getChildAt( int index )
		{
			// Returns null when there are no children. An index out of range throws.
			return children != null ? children.get(index) : null;
		}

		/**
		 * Find a child.
		 * 
		 * @param localName
		 * @return The first child with this tag name, or null
		 */
		public XmlElement findChild( String localName )
		{
			if( children == null )
			{
				return null;
			}

			for( XmlElement child : children )
			{
				// Placeholder children have tagName "_", so only a search for "_" can match them.
				if( child.tagName.equals(localName) )
				{
					return child;
				}
			}

			return null;
		}

		/**
		 * The number of children.
		 * 
		 * @return The count
		 */
		public int childCount()
		{
			return children != null ? children.size() : 0;
		}

		/**
		 * Find a descendant by its dotted index path.
		 * 
		 * @param path
		 * @return The element, or null
		 */
		XmlElement findByPath( String path )
		{
			// path is relative to this node, one child index per segment. On node "0", path "2.1"
			// yields children[2].children[1]. A non-numeric segment throws NumberFormatException,
			// and an index out of range throws.
			if( children == null )
			{
				return null;
			}

			if( path == null )
			{
				return null;
			}

			int iDot = path.indexOf('.');
			if( iDot < 0 )
			{
				int iIndex = Integer.parseInt(path);
				return children.get(iIndex);
			}
			else
			{
				int iIndex = Integer.parseInt(path.substring(0, iDot));
				XmlNode node = children.get(iIndex);
				return node.findByPath(path.substring(iDot + 1));
			}
		}

		/**
		 * The full name of this node.
		 * 
		 * @return the name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * @param tagName
		 * @return The existing child with this tag name, or a new one
		 */
		public XmlElement getOrCreateChild( String tagName )
		{
			// Adds a child only when no child with this tagName exists.
			XmlElement out = null;

			if( children == null )
			{
				children = new ArrayList<XmlElement>();
			}
			else
			{
				out = findChild(tagName);
				if( out != null )
				{
					return out;
				}
			}

			out = new XmlElement(tagName);
			addChild(out);
			return out;
		}

		/**
		 * The optional text value of this child.
		 * 
		 * @return the text
		 */
		public String getText()
		{
			// Never null: a node without text gives "".
			return text != null ? text.toString() : ""; //$NON-NLS-1$
		}

		/**
		 * @return true if marked nil and holding neither text nor children
		 */
		public boolean isNil()
		{
			// A placeholder left by removal counts as a child, so it keeps a node from being nil.
			return (nil && text == null && (children == null || children.isEmpty()));
		}

		/**
		 * Remove a child from the list
		 * 
		 * @param child
		 *            to remove
		 */
		public void removeChild( XmlElement child )
		{
			// Matching is by dotted name, not identity. Only the first sibling with that name is
			// replaced.
			removeChildByName(child.name);
		}

		/**
		 * @param tagName
		 */
		public void removeChildNamed( String tagName )
		{
			XmlNode child = findChild(tagName);
			if( child != null )
			{
				removeChildByName(child.getName());
			}
		}

		/**
		 * @param name
		 */
		public void removeChildByName( String name )
		{
			if( children == null )
			{
				return;
			}

			final int iSize = children.size();

			for( int i = 0; i < iSize; i++ )
			{
				XmlElement child = children.get(i);
				if( child.name.equals(name) )
				{
					// Keep a placeholder so the index paths of the following children stay valid.
					child.setParent(null);
					children.set(i, XmlElement.NULL_ELEMENT);
					break;
				}
			}
		}

		/**
		 * Set the text of this element.
		 * 
		 * @param text
		 *            to set
		 */
		public XmlNode setText( String text )
		{
			// null clears the text. Any other value replaces the whole buffer, reusing it when one
			// exists.
			if( text == null )
			{
				this.text = null;
			}
			else
			{
				if (this.text == null)
				{
					this.text = new StringBuffer(text);
				}
				else
				{
					this.text.replace(0, this.text.length(), text);
				}
			}

			return this;
		}

		@Override
		public String toString()
		{
			// Text wins over children. Each child's string is followed by a newline.
			if( text != null )
			{
				return text.toString();
			}
			else if( children != null )
			{
				StringBuffer out = new StringBuffer();
				for( XmlElement field : children )
				{
					out.append(field.toString());
					out.append('\n');
				}

				return out.toString();
			}

			return ""; //$NON-NLS-1$
		}

		/**
		 * @param nullType
		 *            whether null placeholders are written
		 * @return The XML text, or null
		 */
		public String toXmlString( boolean nullType )
		{
			ByteArrayOutputStream baout = new ByteArrayOutputStream( 8 * 1024 );
			XmlSerializer serializer = XmlBean.createSerializer(null, baout);
			try
			{
				writeTo( serializer, nullType );
			}
			catch( IOException e )
			{
				AppLog.errorWithCause("ShiftClient", "Exception creating output XML.", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			finally
			{
				XmlBean.endDocumentSafely(serializer);
			}
			
			Representation text = XmlBean.outputRepresentation(baout);
			
			try
			{
				// Returns null if the output cannot be read back as text.
				String result = text.getText();
				text.release();
				return result;
			}
			catch( Exception e )
			{
				return null;
			}
		}

		/**
		 * Writes only content, no tags of its own. When a node has both text and children, only
		 * the text is written.
		 */
		public void writeTo( XmlSerializer serializer, boolean nullTypes ) throws IOException
		{
			if( text != null )
			{
				serializer.text( text.toString() );
			}
			else if( children != null )
			{
				final int iChildCount = children.size();
				for( int i = 0; i < iChildCount; i++ )
				{
					children.get(i).writeTo( serializer, nullTypes );
				}
			}
		}
	}

	public static class XmlElement extends XmlNode
	{
		/**
		 * One shared placeholder sits in the slot of every removed child. Its overrides ignore
		 * parent changes, mutation and cloning.
		 */
		static final XmlElement NULL_ELEMENT = new NullElement();
		
		String namespace;
		String tagName;
		String localName;
		private XmlElement parent;

		public XmlElement()
		{
		}

		public XmlElement( String tagName )
		{
			this.tagName = tagName;
		}

		/**
		 * After super.clone, the copied children still point at the original as parent. This
		 * repoints them at the clone.
		 */
		private void adoptChildren()
		{
			if( children != null )
			{
				int size = children.size();
				
				for (int i=0; i < size; i++)
				{
					children.get(i).setParent(this);
				}
			}
			
		}

		@Override
		void addChild( XmlElement e )
		{
			super.addChild(e);
			// The parent is set after super.addChild, which assigns the child's dotted name.
			e.setParent(this);
		}

		@Override
		public String toString()
		{
			// Parsed elements carry the qualified name in localName. Elements built with
			// XmlElement(String) fall back to tagName.
			String openCloseTag = localName!=null && localName.length()!=0 ? localName : tagName;
			String content = super.toString();

			if( content != null )
			{
				// <x>data</x>
				return '<' + openCloseTag + '>' + content + "</" + openCloseTag + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			return '<' + openCloseTag + "/>\n"; //$NON-NLS-1$
		}

		@Override
		public void writeTo( XmlSerializer serializer, boolean nullTypes ) throws IOException
		{
			String openCloseTag = localName!=null && localName.length()!=0 ? localName : tagName;
			
			serializer.startTag(namespace, openCloseTag);

			// The xsi prefix itself is bound once by DocumentRoot.writeTo.
			if (isNil())
			{
				serializer.attribute(XSI_NAMESPACE, NIL_ATTRIBUTE, "true"); //$NON-NLS-1$
			}

			super.writeTo( serializer, nullTypes );
			serializer.endTag(namespace, openCloseTag);
		}

		@Override
		protected XmlElement clone() throws CloneNotSupportedException
		{
			XmlElement eclone = (XmlElement) super.clone();
			eclone.adoptChildren();
			return eclone;
		}
		
		public XmlElement getParent()
		{
			return parent;
		}

		public void detach()
		{
			if( parent != null )
			{
				// Leaves a placeholder in the parent's list. The document element never gets a
				// parent, so detaching it does nothing.
				parent.removeChildByName(name);
			}
		}

		void setParent(XmlElement parent)
		{
			this.parent = parent;
		}
	}

	/**
	 * Stands for "_" elements and removed children. Every mutator is a no-op, and findByPath
	 * returns the placeholder itself for whatever path remains.
	 */
	private static class NullElement extends XmlElement
	{
		private static final String NULL_TAG="_"; //$NON-NLS-1$
		
		public NullElement()
		{
			name = ""; //$NON-NLS-1$
			localName = NULL_TAG;
			tagName = NULL_TAG;
		}

		@Override
		void setParent(XmlElement parent)
		{
		}

		@Override
		public void detach()
		{
		}
		
		@Override
		public void writeTo( XmlSerializer serializer, boolean nullTypes ) throws IOException
		{
			// Without nullTypes the placeholder is left out. Siblings after it then get lower
			// indexes if the output is parsed again.
			if (nullTypes)
			{
				serializer.startTag( namespace, tagName );
				serializer.endTag( namespace, tagName );
			}
		}
		
		@Override
		XmlElement findByPath( String path )
		{
			return this;
		}
		@Override
		void addChild( XmlElement e )
		{
		}
		@Override
		public XmlElement createChild( String tagName, String text )
		{
			return null;
		}
		@Override
		public XmlElement getOrCreateChild( String tag )
		{
			return null;
		}
		@Override
		public void removeChild( XmlElement child )
		{
		}
		@Override
		public void removeChildNamed( String tagName )
		{
		}
		@Override
		public void removeChildByName( String name )
		{
		}
		@Override
		public XmlNode setText( String text )
		{
			return this;
		}
		@Override
		protected XmlElement clone() throws CloneNotSupportedException
		{
			// Returns itself, so clones share placeholders with the original.
			return this;
		}
	}

	/**
	 * Synthetic root holding the document element. Its name and the name of
	 * its element are both '0'.
	 */
	public static class DocumentRoot extends XmlNode
	{
		/**
		 * Holds exactly one element and never uses the inherited children list. A later addChild
		 * replaces the element.
		 */
		public XmlElement element;

		public DocumentRoot()
		{
			name = "0"; //$NON-NLS-1$
		}

		@Override
		void addChild(XmlElement e)
		{
			// The document element is always named "0", whatever addChild had counted.
			e.name = "0"; //$NON-NLS-1$

			this.element = e;
		}

		@Override
		void appendCharacters( char[] chars, int iStart, int iLength )
		{
			// ignore
		}

		@Override
		public XmlElement findByPath( String path )
		{
			if( element == null )
			{
				return null;
			}

			if( path == null )
			{
				return null;
			}

			// The first path segment is skipped, so a full name such as "0.2.1" resolves from
			// here. A path without a dot returns the document element.
			int iDot = path.indexOf('.');
			if( iDot < 0 )
			{
				return element;
			}

			return element.findByPath(path.substring(iDot + 1));
		}

		@Override
		public String toString()
		{
			return element != null ? element.toString() : ""; //$NON-NLS-1$
		}

		@Override
		public void writeTo( XmlSerializer serializer, boolean nullTypes ) throws IOException
		{
			if( element != null )
			{
				// Bound before the document element starts, so the xsi:nil attributes it writes
				// use the "xsi" prefix.
				serializer.setPrefix( XSI_PREFIX, XSI_NAMESPACE );
				element.writeTo( serializer, nullTypes );
			}
		}

		@Override
		protected DocumentRoot clone() throws CloneNotSupportedException
		{
			DocumentRoot dclone = (DocumentRoot) super.clone();
			dclone.element = element != null ? element.clone() : null;
			return dclone;
		}
	}

}
