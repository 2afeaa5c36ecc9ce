package unnamed;

import javax.microedition.midlet.MIDlet;

// About screen: loads the about text, fills in the MIDlet version and lets the text reader screen show it.
public final class AboutScreen extends TextReaderScreen {

    private int progress;


    /**
     * While frame2 is below 25, this loads the text and returns 25. After that the inherited
     * reader drives its own progress, mapped onto 25..100; 40 gives 55.
     */
    public final int decide(GameView gc, int onEnter, int onExit, int frame2) {
        
        int onRelease;
        if (frame2 < 25) {
        	
            GameScreen2 gameScreen = (GameScreen2) gc;
            LocalizedText lt = (LocalizedText) gameScreen.sceneManager.getPanel(17);

            ResourceTextReader rtr = ResourceTextReader.getInstance();
            rtr.openInput("about" , "txt");

            lt.titleText = null;
            ByteBuilder txt = new ByteBuilder(6145);
            rtr.readToken(txt, 6144);
            rtr.close();
            
            // A '^' in the text is replaced by the MIDlet-Version application property.
            txt.replaceChar('^', ((MIDlet) gameScreen.midlet).getAppProperty("MIDlet-Version"));
            lt.bodyText = txt.toString();
            lt.lineAlignment = (lt.verticalAlignment = 1);
            
            onRelease = 25;
            progress = 0;
            
        } else {
        	
        	// The screen's own progress is passed instead of frame2, so the inherited logic starts
        	// from 0 after loading.
        	progress = super.decide(gc, onEnter, onExit, progress);

            if (progress == 100) {
            	
                hintText = ResourceIndex.getString(26) ;

                onRelease = 100;
                
            } else {
            	
                onRelease = 25 + (progress * 75) / 100;
            }
        }

        PitStopMessage pitMsg = PitStopMessage.getInstance();
        pitMsg.advanceDots(onRelease);
        pitMsg.drawMessage();

        return onRelease;
    }
}
