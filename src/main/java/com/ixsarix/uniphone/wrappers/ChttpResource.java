/*
 * Captures an HTTP response as plain fields. The connection constructor reads the status code and
 * reason phrase first. Only for status 200 to 206 does it read the content type, length, ETag
 * header and full body. The body goes through streamToString, which decodes UTF-8 line by line.
 * Any exception is logged, and the fields not yet set keep their defaults. The String constructor
 * instead builds a synthetic 200 response with the given reason and an empty body.
 */
package com.ixsarix.uniphone.wrappers;

import com.ixsarix.uniphone.UniPhoneLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class ChttpResource
{
    private static final String ENCODING = "UTF-8";

    private static final String ETAG_HEADER_NAME = "ETag";

    private static final String LOG_TAG = "ChttpResource";

    private String m_sBody = "";
    private String m_sContentType = "";
    private int m_nContentLength = 0;
    private String m_sEtag = "";
    private int m_nStatusCode = 0;
    private String m_sReasonPhrase = "";
    private final String m_sProtocolVersion = "";

    public ChttpResource()
    {
    }

    public ChttpResource( String sReasonPhrase )
    {
        m_sReasonPhrase = sReasonPhrase;
        // The status is fixed at 200 whatever reason text is given.
        m_nStatusCode = 200;
    }

    public ChttpResource( HttpURLConnection connection )
    {
        try
        {
            // If this call throws, the status stays 0 and every other field keeps its default.
            m_nStatusCode = connection.getResponseCode();
            m_sReasonPhrase = connection.getResponseMessage();

            // Outside 200 to 206, for example 304 or 404, the body stays empty and the input
            // stream is never opened.
            if( m_nStatusCode >= 200 && m_nStatusCode <= 206 )
            {
                m_sContentType = connection.getContentType();
                // HttpURLConnection returns -1 when the length is unknown.
                m_nContentLength = connection.getContentLength();
                // Becomes null, not empty, when the response has no ETag header.
                m_sEtag = connection.getHeaderField( ETAG_HEADER_NAME );

                final InputStream inputStream = connection.getInputStream();

                m_sBody = streamToString( inputStream );
            }
        }
        catch( Exception exception )
        {
            UniPhoneLog.e( LOG_TAG, exception.getMessage() );
        }
    }

    /**
     * Joins the stream's lines, ending each with a newline, and returns an empty string for a null
     * stream. For example, an input of "a\r\nb" becomes "a\nb\n". On a read error, the text
     * gathered so far is still returned. The stream is closed in every case where it was non-null.
     */
    private String streamToString( InputStream inputStream )
    {
        String currentLine = "";

        if( inputStream != null )
        {
            StringBuilder stringBuilder = new StringBuilder();

            try
            {
                BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream, ENCODING ) );

                while( (currentLine = reader.readLine()) != null )
                {
                    stringBuilder.append( currentLine ).append( "\n" );
                }
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }

            currentLine = stringBuilder.toString();
        }

        return currentLine;
    }
}
