/*
 * Keeps per-user feature tokens in the default MobileDatabase. addFeatureTokens parses an XML
 * string, selects each //featureKeys/entry element and inserts one row per entry, keyed by the
 * given username, from the text of its key and value children. removeFeatureTokens deletes every
 * row for that username. Neither call clears the other's work: adding does not delete existing
 * rows first. Both catch any exception and only log it, so callers never see a failure, and a
 * parse that fails midway keeps the rows already inserted.
 */
package com.pelviza.mobile.android.logon;

import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FeatureTokenHelper {
    private static void logDebug(String message)
    {
        AppLog.info("UKGMobile", "FeatureTokenHelper:: " + message);
    }

    public static void removeFeatureTokens(String username){

        // Failures are logged inside doRemoveFeatureTokens, so this call always returns normally.
        doRemoveFeatureTokens(username);

    }

    protected static void doRemoveFeatureTokens(String username) {
        try
        {
            logDebug("Feature Tokens removal for user: "+username);

            MobileDatabase db = MobileDatabase.getDefaultInstance();



            // The username is passed as the person number, so the same string must be used here
            // and in addFeatureTokens for the rows to match.
            db.deleteFeatureTokensByPersonNum(username);

            logDebug("Done with Feature Token removal");


        }
        catch (Exception e)
        {
            AppLog.errorWithCause("UKGMobile", "Feature Token Removal Error.", e);

        }
    }

    public static void addFeatureTokens(String username, String xmlString){

        // An XML string that cannot be parsed inserts nothing and is only logged.
        parseFeatureTokens(username, xmlString);

    }

    protected static void parseFeatureTokens(String username, String xmlString)
    {
        try
        {
            logDebug("Feature Tokens start for user: "+username);

            MobileDatabase db = MobileDatabase.getDefaultInstance();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            // Refuse DTDs so the feature token XML cannot pull in external entities.
            try
            {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException e)
            {
                // Not supported by this parser; entity expansion is still turned off below.
            }
            factory.setExpandEntityReferences(false);

            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.parse(new InputSource(new StringReader(xmlString)));

            doc.getDocumentElement().normalize();

            XPath xPath = XPathFactory.newInstance().newXPath();

            String expression = "//featureKeys/entry";

            // The leading // matches entry elements under any featureKeys element at any depth, so
            // several featureKeys blocks all contribute.
            NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);

            logDebug("Feature Tokens array length: "+nodeList.getLength() + ". Beginning loop...");

            String key = "";
            String value = "";

            for (int i = 0; i < nodeList.getLength(); i++) {

                 NodeList entryChildNodes = nodeList.item(i).getChildNodes();

                 // Resetting per entry stops a key or value from one entry leaking into the next
                 // when an entry lacks that child.
                 key = "";
                 value = "";

                 for(int j = 0; j < entryChildNodes.getLength(); j++)
                 {
                     Node childNode = entryChildNodes.item(j);

                     String childNodeName = childNode.getNodeName();

                     // Names are matched without regard to case, so Key and KEY also count.
                     // Whitespace text nodes between children have the name #text and are skipped.
                     // An empty key or value element has no first child, which throws and ends the
                     // loop through the outer catch.
                     if (childNodeName.equalsIgnoreCase("key"))
                     {
                        key = childNode.getFirstChild().getNodeValue();
                        logDebug("found feature token key: "+childNode.getFirstChild().getNodeValue());
                     }
                     else if (childNodeName.equalsIgnoreCase("value"))
                     {
                        value = childNode.getFirstChild().getNodeValue();
                        logDebug("found feature token value: "+childNode.getFirstChild().getNodeValue());
                     }

                 }

                 // Runs once per entry even if key or value was not found, storing an empty string
                 // for it. For example, <entry><key>a</key><value>b</value></entry> inserts
                 // (username, a, b).
                 db.insertFeatureTokenByPersonNum(username, key, value);

            }

            logDebug("Done with Feature Tokens");
        }
        catch (Exception e)
        {
            AppLog.errorWithCause("UKGMobile", "Feature Token Parse Error.", e);

        }
    }

}
