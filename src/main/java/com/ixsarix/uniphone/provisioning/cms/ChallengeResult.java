/*
 * Turns the CMS reply to a challenge request into an HTTP status, a CMS operation code and the
 * challenge string, and hashes that challenge into a response. The constructor parses the body as
 * XML and hands the document to CmsDataModel.processDocument. It then reads the operation code and
 * the first challenge element. Network and parse failures are logged, not thrown, and leave
 * defaults that callers test through getErrorCode and cmsStatus.
 */
package com.ixsarix.uniphone.provisioning.cms;

import android.util.Base64;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.BufferedInputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import okhttp3.ResponseBody;
import okhttp3.Response;

public class ChallengeResult implements CmsResult {
    private final int httpStatus;
    public final int cmsStatus;
    public final String username;
    public final String challenge;

    ChallengeResult(Response response, String username) {
        // These defaults remain when the status is not 200, there is no body or parsing fails:
        // cmsStatus 0 and an empty challenge. A 200 reply whose XML cannot be parsed still reports
        // 200 as its HTTP status.
        int status = 0;
        int cmsStatus = 0;
        String challenge = "";
        String user = "";

        try {
            user = username;
            if ((status = response.code()) == 200) {
                final ResponseBody body = response.body();
                if (body != null) {
                    final BufferedInputStream is = new BufferedInputStream(body.source().inputStream());
                    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    final DocumentBuilder db = dbf.newDocumentBuilder();
                    final Document xmlDoc = db.parse(is);
                    xmlDoc.getDocumentElement().normalize();
                    CmsDataModel.processDocument(xmlDoc);
                    cmsStatus = CmsResponse.parseOperationCode(xmlDoc);
                    challenge = extractChallenge(xmlDoc);
                }
            }
        } catch (Exception e) {
            UniPhoneLog.e(ChallengeResult.class.getName(), e.getMessage());
        } finally {
            // Assigning the final fields in finally sets each one exactly once, whether or not the
            // try block threw.
            httpStatus = status;
            this.cmsStatus = cmsStatus;
            this.challenge = challenge;
            this.username = user;
        }
    }

    private String extractChallenge(Document xmlDoc) {
        String challenge = "";

        try {
            NodeList challenges = xmlDoc.getElementsByTagName("challenge");
            if(challenges.getLength() > 0) {
                Node node = challenges.item(0);
                // Takes the text of the first challenge element anywhere in the document. An empty
                // element has no child, so the exception that follows is caught and the empty
                // string is returned.
                challenge = node.getChildNodes().item(0).getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return challenge;
    }

    @Override
    public int getErrorCode() {
        // This returns the HTTP status, not a CMS error code; it is 200 even when the CMS
        // operation failed.
        return httpStatus;
    }

    @Override
    public int getOperationCode() {
        return cmsStatus;
    }

    public String computeChallengeResponse() {
        try {
            String key = CmsDataModel.getCmsSetting();
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // Base64.DEFAULT output ends with a newline, which trim removes before hashing. The
            // digest is then written as 32 lowercase hex digits in the same way md5Hex does it.
            String dataToHash = Base64.encodeToString((key + challenge).getBytes(), Base64.DEFAULT).trim();
            StringBuilder result = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] data = digest.digest(dataToHash.getBytes());
            for (byte datum : data) {
                result.append(Integer.toHexString(256 | (datum & 255)).substring(1, 3));
            }

            return result.toString();
        } catch (Exception e) {
            UniPhoneLog.e(ChallengeResult.class.getName(), e.getMessage());
        }

        // Any failure yields an empty string rather than null.
        return "";
    }
}
