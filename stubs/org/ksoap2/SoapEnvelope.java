/* Stand-in for ksoap2-android's SoapEnvelope (not served here): the request object and the parsed answer. */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the version every caller asks for. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** The answer's body: a SoapObject for the response element. */
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
