package com.pelviza.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.SerializableCallable;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start window's script engine (Mozilla Rhino) for the page it shows: as a device's web engine
 * does, it runs the scripts the app loads into the page as {@code javascript:} addresses, on a
 * thread of the page's own, against the page's document, with the objects the app gave the web
 * view ({@code addJavascriptInterface}; their {@code @JavascriptInterface} methods). The document
 * has the members the app's scripts reach: {@code documentElement.innerHTML} (the page as
 * fetched), {@code getElementsByName(name)} (the form's fields as shown: {@code value},
 * {@code readOnly}), {@code open()} and {@code close()}.
 */
final class StartPageScripts {

	/** Builds the page's window and document over the host functions given as page. */
	private static final String DOCUMENT = "function (page) {\n"
			+ "  var window = this;\n"
			+ "  window.window = window;\n"
			+ "  function field(name, i) {\n"
			+ "    return { name: name,\n"
			+ "      get value() { return page.value(name, i); },\n"
			+ "      set value(v) { page.setValue(name, i, v === null || v === undefined ? '' : String(v)); },\n"
			+ "      get readOnly() { return page.readOnly(name, i); },\n"
			+ "      set readOnly(v) { page.setReadOnly(name, i, !!v); } };\n"
			+ "  }\n"
			+ "  window.document = {\n"
			+ "    documentElement: { get innerHTML() { return page.innerHtml(); } },\n"
			+ "    getElementsByName: function (name) {\n"
			+ "      var found = [];\n"
			+ "      for (var i = 0, n = page.count(String(name)); i < n; i++) found.push(field(String(name), i));\n"
			+ "      return found;\n"
			+ "    },\n"
			+ "    open: function () { page.open(); return window.document; },\n"
			+ "    close: function () { }\n"
			+ "  };\n"
			+ "}";

	private final JEditorPane page;
	/** Scripts run one after another on the page's thread, as a device's engine runs them apart from the app's main thread. */
	private final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "page scripts");
		thread.setDaemon(true);
		return thread;
	});
	/** The javascript: address run last (each load is a string of its own). */
	private String ran;
	/** On the page's thread: the page as fetched, its shown document and its scripts' global scope. */
	private String html = "";
	private HTMLDocument document;
	private ScriptableObject scope;

	StartPageScripts(JEditorPane page) {
		this.page = page;
	}

	/** A page is shown: its scripts start afresh on its document. */
	void shown(String source, HTMLDocument shown) {
		engine.execute(() -> {
			html = source;
			document = shown;
			scope = null;
		});
	}

	/** Runs a javascript: address the web view was given, once, with the objects the app gave the view. */
	void run(WebView view, String url) {
		if (url == ran) return;
		ran = url;
		Map<String, Object> bridges = new HashMap<>(ReflectionHelpers.<Map<String, Object>>getField(shadowOf(view), "javascriptInterfaces"));
		String script = percentDecoded(url.substring("javascript:".length()));
		engine.execute(() -> {
			Context cx = Context.enter();
			try {
				cx.setInterpretedMode(true);
				cx.setLanguageVersion(Context.VERSION_ES6);
				if (scope == null) {
					scope = cx.initStandardObjects();
					Function window = cx.compileFunction(scope, DOCUMENT, "document", 1, null);
					window.call(cx, scope, scope, new Object[] { host() });
				}
				for (Map.Entry<String, Object> bridge : bridges.entrySet()) scope.put(bridge.getKey(), scope, bridge(bridge.getValue()));
				cx.evaluateString(scope, script, "javascript:", 1, null);
			} catch (RhinoException e) {
				System.out.println("StartApp: page script: " + e.getMessage());
			} finally {
				Context.exit();
			}
		});
	}

	/** A javascript: address is a URL: its %XX escapes (UTF-8) are decoded before it runs; a '+' stays. */
	private static String percentDecoded(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hex = c == '%' && i + 2 < s.length() ? hex(s, i + 1) : -1;
			if (hex >= 0) {
				bytes.write(hex);
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static int hex(String s, int at) {
		int high = Character.digit(s.charAt(at), 16), low = Character.digit(s.charAt(at + 1), 16);
		return high < 0 || low < 0 ? -1 : high * 16 + low;
	}

	/** An object given to the web view: its @JavascriptInterface methods, called on the page's thread as a device's bridge thread calls them. */
	private Scriptable bridge(Object target) {
		NativeObject object = new NativeObject();
		for (Method method : target.getClass().getMethods()) {
			if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
			method.setAccessible(true);
			function(object, method.getName(), (cx, s, thisObj, args) -> {
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) values[i] = i < args.length ? Context.jsToJava(args[i], types[i]) : null;
				try {
					return Context.javaToJS(method.invoke(target, values), scope);
				} catch (ReflectiveOperationException e) {
					throw Context.throwAsScriptRuntimeEx(e);
				}
			});
		}
		return object;
	}

	/** The functions the page's document is built on. */
	private Scriptable host() {
		NativeObject host = new NativeObject();
		function(host, "innerHtml", (cx, s, thisObj, args) -> innerHtml());
		function(host, "count", (cx, s, thisObj, args) -> onScreen(() -> fields(text(args[0])).size()));
		function(host, "value", (cx, s, thisObj, args) -> onScreen(() -> value(field(args))));
		function(host, "setValue", (cx, s, thisObj, args) -> onScreen(() -> setValue(field(args), text(args[2]))));
		function(host, "readOnly", (cx, s, thisObj, args) -> onScreen(() -> {
			JTextComponent shown = component(field(args));
			return shown != null && !shown.isEditable();
		}));
		function(host, "setReadOnly", (cx, s, thisObj, args) -> onScreen(() -> {
			JTextComponent shown = component(field(args));
			if (shown != null) shown.setEditable(!Context.toBoolean(args[2]));
			return null;
		}));
		function(host, "open", (cx, s, thisObj, args) -> {
			// document.open() drops the page: an empty one is shown.
			html = "";
			document = (HTMLDocument) page.getEditorKit().createDefaultDocument();
			HTMLDocument empty = document;
			SwingUtilities.invokeLater(() -> page.setDocument(empty));
			return null;
		});
		return host;
	}

	private static void function(NativeObject object, String name, SerializableCallable body) {
		object.put(name, object, new LambdaFunction(object, name, 0, body));
	}

	private static String text(Object value) {
		return Context.toString(value);
	}

	/** The root element's inner HTML: the page between its html tags, or in an empty head and a body. */
	private String innerHtml() {
		Matcher html = Pattern.compile("(?is).*?<html[^>]*>(.*?)(</html>.*)?").matcher(this.html);
		return html.matches() ? html.group(1) : "<head></head><body>" + this.html + "</body>";
	}

	/** The fields of the shown form with this name, in the page's order. */
	private List<Element> fields(String name) {
		List<Element> found = new ArrayList<>();
		ElementIterator elements = new ElementIterator(document);
		for (Element e; (e = elements.next()) != null; ) {
			AttributeSet attributes = e.getAttributes();
			Object tag = attributes.getAttribute(StyleConstants.NameAttribute);
			if ((tag == HTML.Tag.INPUT || tag == HTML.Tag.TEXTAREA || tag == HTML.Tag.SELECT) && name.equals(attributes.getAttribute(HTML.Attribute.NAME))) {
				found.add(e);
			}
		}
		return found;
	}

	private Element field(Object[] args) {
		return fields(text(args[0])).get((int) Context.toNumber(args[1]));
	}

	/** What a field holds as shown: its text, or the value it was sent with. */
	private static String value(Element field) {
		Object model = field.getAttributes().getAttribute(StyleConstants.ModelAttribute);
		try {
			return model instanceof Document ? ((Document) model).getText(0, ((Document) model).getLength())
					: (String) field.getAttributes().getAttribute(HTML.Attribute.VALUE);
		} catch (javax.swing.text.BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object setValue(Element field, String value) {
		Object model = field.getAttributes().getAttribute(StyleConstants.ModelAttribute);
		try {
			if (model instanceof Document) {
				((Document) model).remove(0, ((Document) model).getLength());
				((Document) model).insertString(0, value, null);
			}
		} catch (javax.swing.text.BadLocationException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** The shown text field of a form field. */
	private JTextComponent component(Element field) {
		return component(page, field.getAttributes().getAttribute(StyleConstants.ModelAttribute));
	}

	private static JTextComponent component(java.awt.Container parent, Object model) {
		for (java.awt.Component child : parent.getComponents()) {
			if (child instanceof JTextComponent && ((JTextComponent) child).getDocument() == model) return (JTextComponent) child;
			JTextComponent found = child instanceof java.awt.Container ? component((java.awt.Container) child, model) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Runs on Swing's thread, where the shown page's fields live, and returns what it gives. */
	private static <T> T onScreen(Supplier<T> work) {
		List<T> result = new ArrayList<>();
		try {
			SwingUtilities.invokeAndWait(() -> result.add(work.get()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return result.get(0);
	}
}
