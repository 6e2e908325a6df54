/*
 * Wraps the activation service's ValidateActivationCode call over SOAP with Axis2. The constructor
 * fixes the endpoint once; each call then sets the action, turns the XMLBeans request into an
 * Axiom element, sends it and parses the reply back into an XMLBeans document.
 */
package com.storyrock.net;

import java.io.StringReader;
import java.rmi.RemoteException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.xmlbeans.XmlException;

import wcfservice.posahub.ValidateActivationCodeDocument;
import wcfservice.posahub.ValidateActivationCodeResponseDocument;

/**
 * Client of the activation web service: sends the request document as the SOAP body and reads the reply.
 */
public class QueryServiceStub extends Stub {

    /**
     * The SOAP action header value is set on the shared client options before every call.
     */
    private static final String VALIDATE_ACTION = "http://posahub.wcfservice/IQueryService/ValidateActivationCode";

    public QueryServiceStub(String endpointUrl) throws AxisFault {
        _serviceClient = new ServiceClient();
        _serviceClient.getOptions().setTo(new EndpointReference(endpointUrl));
    }

    public ValidateActivationCodeResponseDocument validateActivationCode(ValidateActivationCodeDocument request)
            throws RemoteException {
        _serviceClient.getOptions().setAction(VALIDATE_ACTION);
        try {
            // The request is serialised to text and reparsed, because the client sends Axiom
            // elements rather than XMLBeans documents.
            OMElement body = OMXMLBuilderFactory.createOMBuilder(new StringReader(request.xmlText())).getDocumentElement();
            OMElement reply = _serviceClient.sendReceive(body);
            return ValidateActivationCodeResponseDocument.Factory.parse(reply.toString());
        } catch (XmlException ex) {
            // AxisFault is already a RemoteException, so only a reply that XMLBeans cannot parse
            // needs wrapping here.
            throw new RemoteException("The activation service's reply could not be read.", ex);
        } finally {
            // The reply has already been turned into a string by this point, so releasing the
            // transport cannot cut off the body being read.
            _serviceClient.cleanupTransport();
        }
    }
}
