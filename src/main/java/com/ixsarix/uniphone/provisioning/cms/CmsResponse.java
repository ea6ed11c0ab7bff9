/*
 * Turns a CMS HTTP response into a CmsResult. Only a 200 response with a body is parsed. The XML
 * is read into a DOM, handed to CmsDataModel.processDocument, and then searched for an
 * operationCode value. Any exception on that path is logged and leaves the operation code at 0.
 * The error code is 0 in every case, so a non-200 status, a missing body and a parse failure all
 * read back as operation code 0.
 */
package com.ixsarix.uniphone.provisioning.cms;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CmsResponse implements CmsResult {

    /**
     * Set to 0 by the constructor on every path.
     */
    private final int errorCode;
    private final int operationCode;

    public CmsResponse(final Response response) {
        // Starts at 0 and stays there for a non-200 status or a null body.
        int operationCode=0;
        try {
            if (response.code() == 200) {
                final ResponseBody body = response.body();
                if(body!=null) {
                    InputStream inputStream = new BufferedInputStream(body.source().inputStream());
                    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // keep external entities out of the response where the parser supports these features
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                        // the parser does not support these features
                    }
                    Document doc = factory.newDocumentBuilder().parse(inputStream);
                    // Normalizing merges adjacent text nodes, so the first child that
                    // parseOperationCode reads holds the whole number rather than a fragment of
                    // it.
                    doc.getDocumentElement().normalize();
                    // Runs before the operation code is read; if it throws, the catch below still
                    // yields operation code 0.
                    CmsDataModel.processDocument(doc);
                    operationCode = parseOperationCode(doc);
                }
            }
        }
        catch (Exception e){
            UniPhoneLog.e(CmsResponse.class.getName(),e.getMessage());
            operationCode=0;
        }
        this.errorCode=0;
        this.operationCode=operationCode;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    /**
     * Get operationCode value for the profile.
     *
     * @param doc Document object
     * @return int operationCode
     */
    static int parseOperationCode(final Document doc){
        // Defaults to 0 when the element is missing or its text can't be read as a number.
        int operationCode=0;
        try {
            NodeList operationNL = doc.getElementsByTagName("operationCode");
            if(operationNL.getLength() > 0){
                Node operationNode = operationNL.item(0);
                // Only the first operationCode element is used: for
                // <operationCode>3</operationCode> this reads "3" and the method returns 3. An
                // empty element has no child, so item(0) is null and the resulting exception goes
                // to the catch, as a non-numeric value does, leaving 0.
                String operation = operationNode.getChildNodes().item(0).getNodeValue();
                operationCode = Integer.parseInt(operation);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return operationCode;
    }
}
