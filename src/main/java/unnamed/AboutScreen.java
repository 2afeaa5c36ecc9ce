package unnamed;

// About screen: loads the about text, fills in the MIDlet version and lets the text reader screen show it.
public final class AboutScreen extends TextReaderScreen {

    private int progress;


    /**
     * While stage is below 25, this loads the text and returns 25. After that the inherited
     * reader drives its own progress, mapped onto 25..100; 40 gives 55.
     */
    public final int load(GameView view, int prevId, int arg, int stage) {
        
        int result;
        if (stage < 25) {
        	
            GameScreen2 gameScreen = (GameScreen2) view;
            LocalizedText dialog = (LocalizedText) gameScreen.sceneManager.getPanel(17);

            ResourceTextReader reader = ResourceTextReader.getInstance();
            reader.openInput("about" , "txt");

            dialog.titleText = null;
            ByteBuilder text = new ByteBuilder(6145);
            reader.readToken(text, 6144);
            reader.close();
            
            // A '^' in the text is replaced by the MIDlet-Version application property.
            text.replaceChar('^', gameScreen.midlet.getAppProperty("MIDlet-Version"));
            dialog.bodyText = text.toString();
            dialog.lineAlignment = (dialog.verticalAlignment = 1);
            
            result = 25;
            progress = 0;
            
        } else {
        	
        	// The screen's own progress is passed instead of stage, so the inherited logic starts
        	// from 0 after loading.
        	progress = super.load(view, prevId, arg, progress);

            if (progress == 100) {
            	
                hintText = ResourceIndex.getString(26) ;

                result = 100;
                
            } else {
            	
                result = 25 + (progress * 75) / 100;
            }
        }

        PitStopMessage loadingMessage = PitStopMessage.getInstance();
        loadingMessage.advanceDots(result);
        loadingMessage.drawMessage();

        return result;
    }
}
