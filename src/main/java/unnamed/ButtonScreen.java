/*
 * Loads a two-button menu over repeated load calls and routes key presses to screen changes. While
 * stage is under 75, load feeds its stored progress into the base menu load and maps the returned
 * 0..100 onto 0..75. At 75 or above, it builds and lays out the buttons and returns 100. Each call
 * passes its result to the loading message and redraws it. acceptInput lets the base menu see each
 * event first, then queues a screen replacement from the key action and the selected button.
 */
package unnamed;

/**
 * Two-phase screen: while stage is below 75 it reports progress scaled to 0..75. After that
 * it builds a two-button menu and reports 100.
 */
public final class ButtonScreen extends ItemMenu
{
	private int progress;

    public final int load(
        GameView view, int prevId, int arg, int stage)
    {

        Renderer  renderer      = RenderContext.getCurrent();
        ResourceTextReader reader    = ResourceTextReader.getInstance();
        ResourceIndex  strings = ResourceIndex.getInstance();
        ScrollTracker tracker   = ScrollTracker.getCurrent();
        PitStopMessage  loadingMessage    = PitStopMessage.getInstance();

        int result = 0;

        // A stage of 0 restarts the progress count.
        if (stage == 0) {
            progress = 0;
        }


        if (stage < 75) {
            // Scale the progress (0..100) to 0..75
            progress = super.load(view, prevId, arg, progress);
            int ratio = TrigTable.divFix(TrigTable.toFixed(progress), TrigTable.toFixed(100));
            int scale = TrigTable.toFixed(75);
            // For example, progress 40 gives ratio 0.4 and a result of 30. A progress of 100 is
            // pinned to exactly 75 below.
            result = TrigTable.toInt(TrigTable.mulFix(scale, ratio));
            if (progress == 100) {
                result = 75;}

        }
        else
        {
            itemCount = 2;
            selectedIndex = 0;
            // The array must exist before addItem fills slots 0 and 1.
            items = new SelectorWidget[itemCount];

            buttonImage = renderer.loadImage(reader, "button");
            // startX starts the buttons fully left of the screen. x is the horizontally centred
            // position, (canvasWidth - width) / 2.
            int startX = -buttonImage.getWidth() - 1;
            int x = (canvasWidth - buttonImage.getWidth()) >> 1;
            // Centres both buttons vertically, e.g. listHeight 200 and height 40 give (200 - 80) /
            // 2 = 60.
            int y = (listHeight - (buttonImage.getHeight()*itemCount)) >> 1;
            int startTime = 0 + tracker.totalTime;
            int rowStep = buttonImage.getHeight()+2;
            addItem(0 , strings , 22 , startX,x,y,startTime);
            y += rowStep;
            // The second button gets a start time 100 higher than the first.
            startTime += 100;
            addItem(1 , strings , 23 , startX,x,y,startTime);
            items[0].setActive(true);
            hintText         = ResourceIndex.getString(24);
            setLabelIds(6, 4, strings);
            result = 100;
        }

        loadingMessage.advanceDots(result);
        loadingMessage.drawMessage();

        return result;
    }
    public final void suspend(){}



    public final void resume(int poppedId, int arg){}



    public final void update(){
    	 super.update();
    }





    public final void paint(GameView view)
    {
        super.paint(view);

    }



    public final boolean acceptInput(InputEvent event)
    {
        ScreenStack    screens = ScreenStack.getCurrent();
        boolean        handled = false;


        // handled is never set true, so this method always returns false.
        super.acceptInput(event);
        switch (event.type)
        {
        case 2:
            {
                KeyEvent key = KeyEvent.getInstance();
                key.readFrom((EventData) event);

                int action = getKeyAction(key.keyCode);

                if (action == 0) {

                    switch (selectedIndex)
                    {
                
                    case 0:
                        screens.queueReplace(1, 0);
                        handled = false;
                        break;
                    case 1:
                    	
                    	screens.queueReplace(9  , 0  );
						handled = false;

                        break;
                        
 default:
 break;}
 }
                else if (action == 1) {
                    // Action 1 queues screen 0 whichever button is selected.
                    screens.queueReplace(0, 0);

                }

                break;

            }

        default: ;
        }

        return handled;
    }


}
