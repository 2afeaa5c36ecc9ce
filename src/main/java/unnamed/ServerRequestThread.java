package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * class that runs in a queue-driven worker thread responsible for sending
 * data up to the game lobby, waiting for a reply, then sending a message to
 * listener with response data.
 */
public final class ServerRequestThread extends Thread
{
    // Error codes from server we might want to respond to

    // Errors usually drawn from the Java side
    public static int codeNoResponse = 2001;     // no response from server
    public static int codeMalformed = 2002;        // response could not be parsed
    public static int codeUnknownMessage = 2003;
    public static int codeNoGameCode = 2006;       // (the game must specify a game code)
    public static int codeTimeout = 2012;
    public static int codeRxFailed = 2013;

    public static int codePlayerNotRegistered = 5012;
    /**
     * Exception messages are built as "code;text", for example "5012;..." or "2012;Timed out
     * waiting for response". PcsGameMidlet reads the code as everything before the first
     * separator.
     */
    public static String separator = ";";      // separates error codes from strings they represent



    // extends the Thread class so that the worker thread does the network talking
    // so the game continues drawing while it's sending.  when receiving data,
    // the worker thread sends a  reference to the received data to the host game
    // midlet for it to deal with, data packets are sent to PcsGameMidlet.onResponse()
    // constructor - initializes state


    public ServerRequestThread( PcsGameMidlet listenerMidlet )
    {
        listener   = listenerMidlet;

        // Set before start() so that run() enters its loop. shutdown() clears it.
        running = true;
    }

    private Vector requests = new Vector();
    private boolean running;
    public Hashtable lastResponse = null;
    private PcsGameMidlet listener = null;
    private HttpConnection connection = null;


    // called by the foreground thread to queue a method request for the
    // background thread to process

    public synchronized void enqueue(String methodKey,
                                     String urlParams,
                                     String urlString,
                                     boolean waitForArrival) throws Exception
    {
        // Synchronized so that notify() holds this monitor. Each request is a table whose keys are
        // read back by run() and sendRequest().
        Hashtable request = new Hashtable();
        request.put("wait",new Boolean(waitForArrival));
        request.put("urlParams",urlParams);
        request.put("urlString",urlString);
        request.put("messageKey", methodKey);
        requests.addElement(request);
        notify();
    }


    // main thread runloop.  dequeues method calls as they arrive and sends them
    // to the parser/server.  once parsing is complete, notifies game midlet.


    public final void run()
    {
        while (running)
        {
            try
            {
                // Waits only while the queue is empty, so a request queued before the wait is not
                // left for the next one.
                synchronized (this) { if (requests.size() == 0) wait(); }
            }
            catch (InterruptedException e) {   }

            // Checked after waking so that a shutdown() notification processes nothing further.
            if ( running )
            {
                while (requests.size() > 0)
                {
                    // make a copy of the request then remove it from the queue
                    Hashtable request;

                    // Requests are handled strictly in FIFO order, and the inner loop drains
                    // everything queued before waiting again.
                    request = (Hashtable)(requests.elementAt(0));
                    requests.removeElementAt(0);

                    boolean waitForArrival = ((Boolean)(request.get("wait"))).booleanValue();
                    try
                    {
                        // There is a single shared slot, overwritten by each request. A blocked
                        // caller reads it right after wakeWaiter().
                        lastResponse = sendRequest(request);
                    }
                    catch (Exception e)
                    {
                    	lastResponse = null;
                    	e.printStackTrace();
                    }
                    finally
                    {
                        if ( waitForArrival )
                        {
                            // This is in finally so that a blocked request() is woken even when
                            // sendRequest throws.
                            listener.wakeWaiter();
                        }
                    }
                }
            }
        }
    }

    private void clearQueue() throws Exception
    {
        requests.removeAllElements();
        closeConnection();
    }

    /**
     * stops all communication and shuts down the worker thread
     *
     */

    public synchronized void shutdown() throws Exception
    {
        // The queue is emptied and any open connection closed before the loop is told to exit.
        clearQueue();
        running = false;
        notify();
    }

    private void closeConnection() throws Exception
    {
        if (connection != null)
        {

            connection.close();
            connection = null;
        }
    }

    /**
     * POSTs urlParams with class and v appended. For example, "code=12" becomes
     * "code=12&class=<listener class>&v=3.0". Transport failures never throw out of here; they
     * become error tables.
     */
    private Hashtable sendRequest(Hashtable request) throws Exception
    {
        DataInputStream is = null;
        DataOutputStream os = null;
        StringBuffer rx = new StringBuffer();
        String methodKey = (String)request.get("messageKey");
        String urlString = (String)request.get("urlString");
        StringBuffer urlParams = new StringBuffer((String)request.get("urlParams"));
        boolean waitForArrival = ((Boolean)request.get("wait")).booleanValue();
        Hashtable response = null;

        try
        {
            connection = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE);
            // The separator is added only when params already exist, so an empty string yields
            // just "class=...&v=3.0".
            if (urlParams.length() > 0) urlParams.append( "&" );
	    urlParams.append( "class=" + listener.getClass().getName() +
                    "&v=3.0" );
            connection.setRequestMethod( HttpConnection.POST );
            connection.setRequestProperty( "Content-Length", String.valueOf(urlParams.length()) );
            connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            connection.setRequestProperty( "Connection", "close" );

            os = connection.openDataOutputStream();

            os.write(urlParams.toString().getBytes(), 0, urlParams.length());
            is = connection.openDataInputStream();
            // Reads byte by byte until end of stream, turning each byte into one char.
            for (int rxChar; (rxChar = is.read()) != -1;)
            {
        	rx.append((char) rxChar);
            }
        }
        catch (Exception e)
        {
            // report the failure to the listener as an error response;
            // the connection is closed in the finally block
            response = errorResponse(methodKey,
                                     String.valueOf(codeTimeout),
                                     e.toString());
        	// A transport failure is reported as code 2012 and delivered to onResponse right here,
        	// even for waiting requests. If onResponse throws, code 2013 is returned instead.
        	try
        	{
                    // any exception caught here comes from onResponse

                    listener.onResponse( response );

        	}
        	catch (Exception ex)
        	{
                    ex.printStackTrace();
                    response = errorResponse(methodKey,
                                     String.valueOf(codeRxFailed),
                                     "rxdata returned an exception"  );
        	}
        }
        finally
        {
            try
            {
                if (is != null) is.close();
                if (os != null) os.close();
                if (connection != null) {connection.close() ; connection = null;}
            }
            catch (Exception e){}
        }
        // An error table from the catch block skips parsing entirely.
        if (response != null) return response;
        // Waiting callers get the parse result, and any parse exception propagates to run().
        // Non-waiting requests are delivered to onResponse here: a reply that fails to parse as a
        // 2002 error table, and listener exceptions are swallowed.
        if( waitForArrival ) return parseResponse(rx.toString(), false, methodKey);
        else
        {
            response = null;
            try
            {
                response = parseResponse(rx.toString(), false, methodKey);

            }
            catch (Exception e)
            {
                response = errorResponse(methodKey, String.valueOf(codeMalformed), e.toString());
            }
            try
            {
                if (response != null)
                {
                    listener.onResponse( response );
                }
            }
            catch (Exception e)
            {
            }
        }
        return response;
    }


    /**
     * Has the same shape as a parsed server error: msgType "error", code and description, plus
     * methodKey naming the request.
     */
    private static Hashtable errorResponse(String methodKey,
                                           String errorCode,
                                           String errorDescription)
    {
        Hashtable h = new Hashtable();
        h.put("methodKey",methodKey);
        h.put("msgType","error");
        h.put("code",errorCode);
        h.put("description",errorDescription);
        return h;
    }

    private static String malformedMessage = String.valueOf(codeMalformed) + separator +
                                             "Response not formatted properly.";






    /**
     * The expected input is a first line of "message" or "error", then field lines. For example,
     * "message\nmethodKey=sta\nname=bob\n". When throwEx is false, only the early checks return
     * error tables; bad field syntax and a missing methodKey still throw.
     */
    private static Hashtable parseResponse(String rxdata, boolean throwEx, String requestMethod) throws Exception
    {
        // step 1: extract attributes from server response so that we can
        // determine whether or not something threw an exception

        if (rxdata == null)
        {
            if (throwEx) throw new Exception(String.valueOf(codeNoResponse) + separator +
                                             "No response from server.");
            return errorResponse(requestMethod, String.valueOf(codeNoResponse), "No response from server.");
        }
        int p = 0;
        // The type line must end in '\n', so a bare "message" counts as malformed.
        int e = rxdata.indexOf((int)'\n',p);
        if (e == -1)
        {
            if (throwEx) throw new Exception(malformedMessage);
            return errorResponse(requestMethod, String.valueOf(codeMalformed), "Response not formatted properly.");
        }

        String msgType = rxdata.substring(p,e);
        if (!"message".equals(msgType) && !"error".equals(msgType))
        {
            if (throwEx) throw new Exception(String.valueOf(codeUnknownMessage) + separator +
                                             "Unknown server message.");
            return errorResponse(requestMethod, String.valueOf(codeUnknownMessage), "Unknown server message.");
        }

        Hashtable attributes = new Hashtable();
        int delta = parseFields(rxdata.substring(e + 1), attributes);
        // The fields must consume all remaining text. A trailing line without '\n', or a stray
        // ')', '}' or ',' at top level, makes the response malformed.
        if (e + 1 + delta != rxdata.length()) throw new Exception(malformedMessage);

        // "methodKey" is the only thing we really need to talk to the game, so fail
        // if it's not there

        if (attributes.get("methodKey") == null)
        {
            throw new Exception(String.valueOf(codeMalformed) + separator +
                                             "Unrecognized response from server");
        }
        if ("error".equals(msgType))
        {
            // if there's no code or no description, throw something
            if (attributes.get("code") == null ||
                attributes.get("description") == null)
            {
                if (throwEx)  throw new Exception(String.valueOf(codeMalformed) + separator +
                                                  "Unrecognized error from server");
                return errorResponse(requestMethod, String.valueOf(codeMalformed),"Unrecognized error from server.");
            }
            // With throwEx false, a well-formed error is returned as a table with msgType "error".
            // request() then turns it into an exception.
            if (throwEx)  throw new Exception(attributes.get("code") +
                                              separator +
                                              attributes.get("description"));
        }

        attributes.put("msgType",msgType);
        return attributes;
    }

    /**
     * Parses "name=value\n" lines into fieldTable and returns the number of characters consumed.
     * "name(\n" opens a list of tables separated by ",\n" and closed by ")\n". "name{\n" opens one
     * nested table closed by "}\n". Blank lines are skipped.
     */
    private static int parseFields(String rxData, Hashtable fieldTable) throws Exception
    {
        int p = 0;
        for (int e; ((e = rxData.indexOf('\n', p)) != -1); )
        {
            // A separator or closer at the start of a line ends this level. The caller checks
            // which one it was.
            if (rxData.charAt(p) == ',' ||
                rxData.charAt(p) == ')' ||
                rxData.charAt(p) == '}') break;

            int eq = rxData.indexOf(61, p);
            // This branch means there is no '=' before the end of this line.
            if (eq <= 0 || eq >= e)
            {
                if (e > p && rxData.charAt(e - 1) == '(')
                {
                    String name = rxData.substring(p, e - 1);
                    p = e + 1;
                    Vector vect = new Vector();
                    do
                    {
                        Hashtable h = new Hashtable();
                        // The nested call returns a length relative to its substring, so it is
                        // added to p.
                        p += parseFields(rxData.substring(p), h);
                        // Elements that parsed to nothing are dropped from the list.
                        if (h.size() > 0) vect.addElement(h);
                        if (rxData.charAt(p) != ',') break;
                        // Skips ",\n". For example, "items(\na=1\n,\na=2\n)\n" yields two tables.
                        p += 2;
                    }
                    while (true);
                    if (rxData.charAt(p) == ')')
                    {
                        p += 2;
                        fieldTable.put(name, vect);
                        continue;
                    }
                    throw new Exception(malformedMessage);
                }
                if (e > p && rxData.charAt(e - 1) == '{')
                {
                    String name = rxData.substring(p, e - 1);
                    p = e + 1;
                    Hashtable h = new Hashtable();
                    p += parseFields(rxData.substring(p), h);
                    fieldTable.put(name, h);
                    if (rxData.charAt(p) == '}')
                    {
                        p += 2;
                        continue;
                    }
                    throw new Exception(malformedMessage);
                }
                if (e == p)
                {
                    p = e + 1;
                    continue;
                }
                throw new Exception(malformedMessage);
            }
            String fieldName = rxData.substring(p, eq);
            StringBuffer fieldValue = new StringBuffer(rxData.substring(eq + 1, e));
            do
            {
                // lines starting with a space continue the previous value
                if ((p = e + 1) >= rxData.length() || rxData.charAt(p) != ' ' || (e = rxData.indexOf('\n', p)) == -1) break;
                fieldValue.append('\n').append(rxData.substring(p + 1, e));
            }
            while (true);
            int ci;
            // A name with no ':', or with ':' first, is stored whole as a String.
            if ((ci = fieldName.indexOf(':')) <= 0 || ci >= fieldName.length())
            {
                fieldTable.put(fieldName, fieldValue.toString());
            }
            else
            {
                String type = fieldName.substring(ci + 1);
                if ("Z".equals(type)) fieldTable.put(fieldName.substring(0, ci), new Boolean("true".equals(fieldValue.toString())));
                else if ("S".equals(type)) fieldTable.put(fieldName.substring(0, ci), new Short(Short.parseShort(fieldValue.toString())));
                else if ("J".equals(type)) fieldTable.put(fieldName.substring(0, ci), new Long(Long.parseLong(fieldValue.toString())));
                else if ("B".equals(type)) fieldTable.put(fieldName.substring(0, ci), new Byte(Byte.parseByte(fieldValue.toString())));
                else if ("I".equals(type)) fieldTable.put(fieldName.substring(0, ci), Integer.valueOf(fieldValue.toString()));
            }
        }

        // At top level this must equal the input length. See parseResponse.
        return p;
    }
}
