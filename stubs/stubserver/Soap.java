/* Part of the stand-in for the community's SOAP server (see StubServer): writes SOAP 1.1 answers in the
 * shapes the app's ksoap2 client reads. */
package stubserver;

import java.util.List;

public final class Soap {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private Soap() {
    }

    /** One element with a text value; null gives xsi:nil. */
    public static String value(String name, Object value) {
        if (value == null) {
            return "<" + name + " xsi:nil=\"true\"/>";
        }
        return "<" + name + ">" + escape(value.toString()) + "</" + name + ">";
    }

    /** A struct: element name, then field names and values in turn, e.g. row("item", "_id", 3, "label", "Flan"). */
    public static String row(String name, Object... fields) {
        StringBuilder xml = new StringBuilder("<").append(name).append('>');
        for (int i = 0; i < fields.length; i += 2) {
            xml.append(value(fields[i].toString(), fields[i + 1]));
        }
        return xml.append("</").append(name).append('>').toString();
    }

    /** An array (SOAP-ENC:Array) of rows made with row(); the client reads it as a Vector. */
    public static String array(String name, List<String> rows) {
        return "<" + name + " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"tns:Row[" + rows.size() + "]\">"
                + String.join("", rows) + "</" + name + ">";
    }

    /** The envelope around a method's answer: <ns1:{method}Response>content</ns1:{method}Response>. */
    public static String response(String method, String content) {
        return envelope("<ns1:" + method + "Response xmlns:ns1=\"urn:" + escape(method) + "\">" + content
                + "</ns1:" + method + "Response>");
    }

    /** A SOAP Fault; the client throws an IOException with this text. */
    public static String fault(String message) {
        return envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode>" + value("faultstring", message)
                + "</SOAP-ENV:Fault>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
                + "\" xmlns:SOAP-ENC=\"" + ENC + "\" xmlns:xsi=\"" + XSI + "\" xmlns:tns=\"urn:recetario\">"
                + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
