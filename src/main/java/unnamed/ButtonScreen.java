package unnamed;

/**
 * Two-phase screen: while keys_state is below 75 it reports progress scaled to 0..75. After that
 * it builds a two-button menu and reports 100.
 */
public final class ButtonScreen extends ItemMenu
{
	private int progress;

    public final int decide(
        GameView screen, int keys, int old_keys, int keys_state)
    {

        Renderer  gfx      = RenderContext.getCurrent();
        ResourceTextReader store    = ResourceTextReader.getInstance();
        ResourceIndex  localstrings = ResourceIndex.getInstance();
        ScrollTracker distancing   = ScrollTracker.getCurrent();
        PitStopMessage  svits    = PitStopMessage.getInstance();

        int id = 0;

        // A keys_state of 0 restarts the progress count.
        if (keys_state == 0) {
            progress = 0;
        }


        if (keys_state < 75) {
            // Scale the progress (0..100) to 0..75
            progress = super.decide(screen, keys, old_keys, progress);
            // Fixed-point scaling, e.g. progress 40 gives 40/100 of 75, which is 30.
            int x = TrigTable.divFix(TrigTable.toFixed(progress), TrigTable.toFixed(100));
            int y = TrigTable.toFixed(75);
            id = TrigTable.toInt(TrigTable.mulFix(y, x));
            // Pins the full count to exactly 75, whatever the fixed-point rounding gives.
            if (progress == 100) {
                id = 75;}

        }
        else
        {
            itemCount = 2;
            selectedIndex = 0;
            items = new SelectorWidget[itemCount];

            buttonImage = gfx.loadImage(store, "button");
            // x starts the buttons fully left of the screen. y is the horizontally centred
            // position, (canvasWidth - width) / 2.
            int x = -buttonImage.getWidth() - 1;
            int y = (canvasWidth - buttonImage.getWidth()) >> 1;
            int top = (listHeight - (buttonImage.getHeight()*itemCount)) >> 1;
            int scroll = 0 + distancing.totalDistance;
            int space = buttonImage.getHeight()+2;
            addItem(0 , localstrings , 22 , x,y,top,scroll);
            top += space;
            // The second button gets a scroll value 100 higher than the first.
            scroll += 100;
            addItem(1 , localstrings , 23 , x,y,top,scroll);
            items[0].setActive(true);
            hintText         = ResourceIndex.getString(24);
            setLabelIds(6, 4, localstrings);
            id = 100;
        }

        svits.advanceDots(id);
        svits.drawMessage();

        return id;
    }
    public final void begin(){}



    public final void step(int keys, int keys_state){}



    public final void end(){
    	 super.end();
    }





    public final void attach(GameView screen)
    {
        super.attach(screen);

    }



    public final boolean acceptInput(InputEvent event)
    {
        ScreenStack    display = ScreenStack.getCurrent();
        boolean        consume = false;


        // The base handler's return value is ignored, and this method returns false on every path.
        super.acceptInput(event);
        switch (event.type)
        {
        case 2:
            {
                KeyEvent keystate = KeyEvent.getInstance();
                keystate.readFrom((EventData) event);

                int action = getKeyAction(keystate.keyCode);

                // Action 0 acts on the selected item. Action 1 replaces the screen with screen 0.
                if (action == 0) {

                    switch (selectedIndex)
                    {
                
                    case 0:
                        display.queueReplace(1, 0);
                        consume = false;
                        break;
                    case 1:
                    	
                    	display.queueReplace(9  , 0  );
						consume = false;

                        break;
                        
 default:
 break;}
 }
                else if (action == 1) {
                    display.queueReplace(0, 0);

                }

                break;

            }

        default: ;
        }

        return consume;
    }


}
