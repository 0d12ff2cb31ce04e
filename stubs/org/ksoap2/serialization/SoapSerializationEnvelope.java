/* Stand-in for ksoap2-android's SoapSerializationEnvelope (not served here): writes the request as SOAP 1.1
 * XML and turns the answer into SoapObjects, Vectors for arrays and SoapPrimitives for values. */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // SOAP 1.1 namespaces are written whatever version the envelope was given, unlike ksoap2,
        // which chooses the namespaces from the version.
        xml.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(ENV).append("\" xmlns:SOAP-ENC=\"").append(ENC)
                .append("\" xmlns:xsi=\"").append(XSI).append("\"><SOAP-ENV:Body>");
        // ksoap2 writes a request with an empty namespace unprefixed (xmlns:n0="" is not XML)
        String tag = request.getNamespace().isEmpty() ? request.getName() : "n0:" + request.getName();
        xml.append('<').append(tag).append(request.getNamespace().isEmpty() ? "" : " xmlns:n0=\"" + escape(request.getNamespace()) + "\"").append('>');
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        xml.append("</").append(tag).append("></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        return xml.toString();
    }

    /** Reads the answer into bodyIn; a SOAP fault becomes an IOException with its faultstring. */
    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("No SOAP body");
                }
            }
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    throw new IOException("Empty SOAP body");
                }
            }
            Object body = read(parser);
            // A Fault is recognised by its local name in any namespace and thrown at once as a
            // plain IOException, unlike ksoap2, which keeps it in bodyIn as a SoapFault.
            if ("Fault".equals(parser.getName())) {
                throw new IOException(String.valueOf(((SoapObject) body).getPropertySafely("faultstring")));
            }
            bodyIn = body;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Reads the element the parser stands on, leaving the parser on its end tag. */
    private static Object read(XmlPullParser parser) throws Exception {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String type = parser.getAttributeValue(XSI, "type");
        boolean array = parser.getAttributeValue(ENC, "arrayType") != null || (type != null && type.endsWith(":Array"));
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = new SoapObject(namespace, name);
        Vector<Object> items = new Vector<>();
        StringBuilder text = new StringBuilder();
        boolean children = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                children = true;
                String child = parser.getName();
                Object value = read(parser);
                if (array) {
                    items.add(value);
                } else {
                    object.addProperty(child, value);
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil) {
            return null;
        }
        if (array) {
            return items;
        }
        return children ? object : new SoapPrimitive(namespace, name, text.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
