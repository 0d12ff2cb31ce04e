/* Stand-in for ksoap2-android's Transport (not served here): sends an envelope to a SOAP endpoint. */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

public abstract class Transport {
    protected final String url;

    public Transport(String url) {
        this.url = url;
    }

    public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException;
}
