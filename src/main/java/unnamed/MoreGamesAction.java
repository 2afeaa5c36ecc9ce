package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Action screen behind menu item 17. load() sets the More Games mode from its requestedMode
 * argument: 1 disables the feature, 2 and 3 use the MoreGames_WAP_URI property.
 */
public final class MoreGamesAction extends ItemMenu
{
    private int mode;               // 1 disables More Games feature
    private String moreGamesUri;    // WAP URI used in modes 2 and 3



    public void suspend() {}

    public void resume( int poppedId, int arg )
    {
        ScreenStack stack = ScreenStack.getCurrent();
        LocalizedText item = (LocalizedText)stack.getPanel(17);
        // The browser is opened only in a URI mode while item 17's answer is 0. Whether it opens,
        // fails or is skipped, screen 0 is shown afterwards.
        if ((mode == 3  || mode == 2) && item.answer == 0)
        {
            try
            {
                canvas.midlet.platformRequest( moreGamesUri );
                canvas.midlet.notifyDestroyed( );
            }
            catch (ConnectionNotFoundException cnfe){}
	    catch (NullPointerException e){}
        }
        stack.queueNotify( 0 );
    }

    public void update()
    {
    	super.update();
    }

    public void reset()
    {
    }

    public void paint( GameView view )
    {
        super.paint( view );
    }


    public int load(GameView v, int width, int requestedMode, int progress)
    {
        canvas = (GameScreen2)v;
        PitStopMessage msg = PitStopMessage.getInstance();
        ScreenStack stack = ScreenStack.getCurrent();
        // Progress below 50 goes to ItemMenu. Progress of 50 or more is a setup pass that reads the
        // mode and is always reported as 100.
        if ( progress < 50 )
        {
            progress = super.load(v, width, requestedMode, progress );
        }
        else
        {
            progress = 100;

	    // the third argument selects the More Games mode
	    mode = requestedMode;

	    if( mode!=1 )
	    {
		moreGamesUri = canvas.midlet.getAppProperty("MoreGames_WAP_URI");

		// With mode 2 and no URI, screen 0 is shown but mode stays 2, so item 17 still receives
		// the URI texts below.
		if ( mode==2 )
                {
                    if ( moreGamesUri == null || moreGamesUri.trim().equals( "" ) )
                    {
                        stack.queueNotify( 0 );
                    }
                }
                if ( mode==3 )
                {
                    // With mode 3 and no URI, the feature falls back to mode 1, the disabled
                    // texts.
                    if ( moreGamesUri == null || moreGamesUri.trim().equals( "" ) )
                        mode = 1;
                }
	    }

            if (mode == 3  || mode == 2 )
            {
                LocalizedText dialog;
                dialog = (LocalizedText)stack.getPanel(17);
                dialog.titleId  = 120;
                dialog.bodyId   = 118;
                dialog.captionId = 64;
                dialog.footerId  = 65;
                stack.queuePush(17, 0);
            }

            if (  mode == 1 )
            {
                LocalizedText dialog;
                dialog = (LocalizedText)stack.getPanel(17);
                dialog.titleId  = 119;
                dialog.bodyId   = 118;
                stack.queuePush(17, 0);
            }
        }
        msg.advanceDots( progress );
        msg.drawMessage();
        return progress;
    }

    public boolean acceptInput(InputEvent event)      {return false;} // no input accepted by action screen
}
