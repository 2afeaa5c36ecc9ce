package unnamed;

import com.zenvario.util.Muglet;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Extends MIDlet to provide PCS Game Lobby messaging API
 */
public abstract class PcsGameMidlet extends MIDlet
{
    private String pcsName;
    private boolean playerRegChecked = false;
    private boolean started = false;
    private String lobbyUrl;
    private ServerRequestThread network;
    private boolean notified = false;
    private Date startDate = null;
    private Date endDate = null;

    /**
     * constructor creates a ServerRequestThread as its backend and starts it
     */
    public PcsGameMidlet()
    {
        // The worker starts in the constructor, so requests can be queued before startApp. Each
        // request goes to lobbyUrl + "/" + method.
        network = new ServerRequestThread(this);
        network.start();
        pcsName = readPcsName();
        // Both JAD properties are concatenated directly, with no separator between them.
        lobbyUrl = getAppProperty("PCS-Game-Lobby-URI") +
        	   getAppProperty("PCS-Game-Lobby-API");
    }

    /**
     * Called on the network thread for non-waiting replies and for transport failures, not on the
     * UI thread.
     */
    public abstract void onResponse( Hashtable response );

    /**
     * registers game session w/lobby and extracts pcs name, if possible
     * also reads the game code from the app properties
     */
    public void startApp() throws MIDletStateChangeException
    {
        // startApp also runs on resume; this flag makes the session start only once.
        if ( started ) return;
        started = true;

            try
            {
                String method = "sta";
                String args = "code=" + getAppProperty("PCS-Game-Code");
    
                Hashtable h;
                // The server's name is used only when the launch URI gave none.
                if ((h = request(method, args, true)) != null && pcsName == null)
                {
                    pcsName = (String)h.get("name");
                }
            }
	    catch( Exception e )
	    {
                // "register session with lobby"
                String msg;
                int p;
                // A 5012 code marks the player as checked, so isPlayerRegistered() will not ask
                // again. Other errors are ignored here.
                if ( (p = (msg = e.getMessage()).indexOf( ServerRequestThread.separator )) != -1 )
                {
                    int code = Integer.parseInt( msg.substring( 0, p ) );
                    if ( code == ServerRequestThread.codePlayerNotRegistered )
                    {
                        playerRegChecked = true;
                        System.out.println("playerRegChecked: " + playerRegChecked);
                    }
                }
            }
    }


    /**
     * Terminates the MIDlet: ends the lobby session and shuts down
     * the network thread.
     */
    public void destroyApp( boolean unconditional ) throws MIDletStateChangeException
    {
        try
        {
            String method = "spa";
            String args = "code=" + getGameCode();

            request(method, args, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The network stops whether or not the "spa" request succeeds. That request may
            // block for up to 60 seconds.
            try { shutdownNetwork(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    private static String readPcsName()
    {
        String name = null;
        try
        {
            String uri = Muglet.getMuglet().getURI();
            int p, q;
            // Takes the text after "pcs_name=" up to the next '&' or the end. For example,
            // "...?pcs_name=bob&x=1" gives "bob". A URI without the key, or any exception, leaves
            // the name null.
            if ( (p = uri.indexOf( "pcs_name=" )) == -1 ) return null;
            p += 9;
            q = uri.indexOf( "&", p );
            name = uri.substring( p, (q == -1? uri.length() : q) );
        }
        catch (Exception e){}
        return name;
    }


    /**
     * checks to see if player is registered w/lobby
     */
    public final boolean isPlayerRegistered() throws Exception
    {
        // Asks the server only while the name is unknown and startApp saw no 5012. A 5012 from
        // this check means "not registered"; other errors are rethrown.
        if (pcsName == null && !( playerRegChecked ))
        {
            try
            {
                fetchPlayerName(true);
            }
            catch ( Exception e )
            {
                // "check if player is registered"
                String msg;
                int p;
                if ( (p = (msg = e.getMessage()).indexOf( ServerRequestThread.separator )) == -1
                     || Integer.parseInt( msg.substring( 0, p ) ) != ServerRequestThread.codePlayerNotRegistered )
                {
                    throw e;
                }
            }
        }
        
        
        return ( pcsName != null );
    }


    /**
     * gets pcs name used as player handle by lobby if player is registered,
     * makes request to fetch name from server if player session is valid
     */
    public final String fetchPlayerName(boolean wait) throws Exception
    {
        // "get PCS Name server request"
        Hashtable h;
        // If wait is false and a name is cached, no request is made. Otherwise a blocking getPN
        // request is sent, even when wait is false.
        if ((wait || pcsName == null) && (h = request("getPN", "", true)) != null)
        {
            pcsName = (String)h.get("name");
        }
        return pcsName;
    }






    /**
     * queues and optionally sends a user registration message to the lobby
     */
    public final void registerUser( String name, long phone, boolean wait) throws Exception
    {
        // "register new user"
        String method = "cnu";
        String args = "name=" + name + "&" +
        	      "phone=" + phone;
        request(method, args, wait);
    }
    /**
     * queues and optionally sends a recommend game message to the lobby
     */
    public final void recommendGame(boolean wait) throws Exception
    {
        // "recommending game"
        String method = "rtg";
        String args = "code=" + getGameCode();
        request(method, args, wait);
    }



// API MESSAGING METHODS

    /**
     * queues and optionally sends a post today's score message to the lobby
     */
    public final String postScore( String altName, long score, boolean wait, Hashtable additionalValues, Integer sgcode )
                                                                    throws Exception
    {
        // "posting score to lobby"
        String method = "ptsc";
        StringBuffer args = new StringBuffer();
        args.append( "code=" + getGameCode() );
        // b and e are the start and end dates in milliseconds, or 0 when unset.
        args.append( "&altName=" + altName + "&b=" +
                     (startDate != null? startDate.getTime() : 0) +
                     "&e=" + (endDate != null? endDate.getTime() : 0) +
                     "&score=" + score );

        if ( additionalValues != null )
        {
            String name;
            Enumeration e = additionalValues.keys();
            while ( e.hasMoreElements() )
            {
                name = (String)(e.nextElement());
                // Additional values must be Strings. They are appended in Hashtable enumeration
                // order.
                args.append( "&" + name + "=" + (String)(additionalValues.get( name )) );
            }
        }
        if ( sgcode != null )
        {
            args.append( "&sgcode=" + sgcode );
        }

        if (wait)
        {
            Hashtable h = request(method, args.toString(), wait);
            // The name is overwritten with the response's "name", which becomes null if the field
            // is absent.
            pcsName = (String)h.get("name");
            return pcsName;
        }
        else
        {
            request(method, args.toString(), wait);
            return null;
        }
    }
    /**
     * queues and optionally sends a get today's top 10 scores message to the lobby
     */
    public final Vector getLeaders( boolean wait, Integer sgcode ) throws Exception
    {
        // "requesting leaders from lobby"
        String method = "vt10";
        String args = "code=" + getGameCode() +
        (( sgcode != null )? ( "&sgcode=" + sgcode ) : "");
        Hashtable h = request( method, args, wait);
        return extractLeaders(h);
    }
    /**
     * extract leaders from top-10 response
     */
    public static Vector extractLeaders(Hashtable tenBest)
    {
        // Returns null on non-waiting calls, because request() returns null. Otherwise returns the
        // "leaders(" list as a Vector of tables.
        if (tenBest == null) return null;
        return (Vector)tenBest.get("leaders");
    }
    /**
     * queues and optionally sends a rate game message to the lobby
     */
    public final boolean rateGame(short rating, boolean wait) throws Exception
    {
        // "rating game"
        String method = "rg";
        String args = "code=" + getGameCode() +
                      "&rating=" + rating;
        request(method, args, wait);
        return true;
    }





    private void shutdownNetwork() throws Exception
    {
        network.shutdown();
    }

// GENERAL / INTERNAL SUPPORT METHODS

    /**
     * extracts the game code identifying game from the .jad file
     */
    public final int getGameCode() throws Exception
    {

        String gc;
        // A missing property throws a 2006 exception. A non-numeric value throws
        // NumberFormatException.
        if ((gc = getAppProperty("PCS-Game-Code")) ==
            null) throw new Exception(ServerRequestThread.codeNoGameCode +
                                      ServerRequestThread.separator +
                                      "Game code not specified in JAD file." );
        return Integer.parseInt(gc);
    }

    /**
     * enqueues requested method and arguments for later forwarding
     * to the lobby (see ServerRequestThread.sendRequest() for details)
     *
     * @param method short method code
     * @param args ampersand-delimited key/value pair string
     * @param wait true if we block until response arrives, false if we return
     * immediately
     * @return response hashtable if wait is true, null if wait is false
     * @throws Exception if lobby responds with an error message or with a
     * message that could not be parsed
     */
    private synchronized Hashtable request(String method,
                                           String args, boolean wait) throws Exception
    {
        // Synchronized, so only one caller waits at a time. wakeWaiter() also needs this monitor,
        // so it cannot run until wait() releases it, which keeps the reset below from erasing the
        // signal.
        network.enqueue(method,args,lobbyUrl + "/" +  method ,wait);
        Hashtable h = null;
        if (wait)
        {
            notified = false;

                // Waits at most 60 seconds. The notified flag separates a real wake-up from a
                // timeout.
                wait(60000);
            
            if ( !notified ) throw new Exception(ServerRequestThread.codeTimeout +
                                                 ServerRequestThread.separator +
                                                 "Timed out waiting for response");
            // obtain response object and throw an exception if the lobby responded with an error
            if ((h = network.lastResponse) == null)
        	(h = new Hashtable()).put("msgType","error");
            // A missing response counts as an error. Error tables become "code;description"
            // exceptions, or 2002 when code or description is absent.
            if ("error".equals(h.get("msgType")))
        	if (h.get("code") == null  || h.get("description") == null)
        	{
        	    throw new Exception(ServerRequestThread.codeMalformed +
        		    ServerRequestThread.separator +
                            "Unrecognized error from server");
        	}
        	else throw new Exception(h.get("code") +
                                     ServerRequestThread.separator +
                                     h.get("description"));
        }
        return h;
    }

    /**
     * wakes up calling thread on "i'm done with the request" signal from network thread
     */
    public final synchronized void wakeWaiter()
    {
        // The flag is set before notify() so the woken request() sees it.
        notified = true;
        notify();
    }
}
