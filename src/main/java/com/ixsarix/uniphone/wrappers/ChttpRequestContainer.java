/*
 * Holds one outgoing HTTP request's URI, body data, credentials and a header map, for later use by
 * the code that sends it. addHeader and getHeaders share the same map object, so headers added
 * later also show up through an earlier getHeaders result.
 */
package com.ixsarix.uniphone.wrappers;

import java.util.HashMap;
import java.util.Map;

public class ChttpRequestContainer
{
    private Map<String, String> m_headers;
    private String m_sData;
    private String m_sPassword;
    private String m_sUri;
    private String m_sUser;

    /**
     * Leaves every field null, including the header map that addHeader writes to.
     */
    public ChttpRequestContainer()
    {
    }

    public ChttpRequestContainer( String sUri, String sData, String sUser, String sPassword )
    {
        m_headers = new HashMap<String, String>();

        m_sData = sData;
        m_sPassword = sPassword;
        m_sUri = sUri;
        m_sUser = sUser;
    }

    public void addHeader( String name, String value )
    {
        // Needs the four-argument constructor; a repeated name replaces the earlier value.
        m_headers.put( name, value );
    }

    public String getData()
    {
        return m_sData;
    }

    public Map<String, String> getHeaders()
    {
        return m_headers;
    }

    public String getPassword()
    {
        return m_sPassword;
    }

    public String getUri()
    {
        return m_sUri;
    }

    public String getUser()
    {
        return m_sUser;
    }
}
