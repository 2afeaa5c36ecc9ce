/*
 * Ranks the roster's drivers into starting slots and lets the player's driver take a slot chosen
 * by a game option, which applies only before any race has run. reset must run first so that slots
 * exist for setPlayerDriver to swap, and finish ends the series after ten races.
 */
package unnamed;

public final class TurnOrder extends Scoring
{
    	
    public final void reset()
    {
		int                i, j, k;
		int                temp;
		int                low = 1000;
		DriverRoster       roster;
		int                prevlow = -1;
		int                lowptr = -1;

    	super.reset();
    	roster = DriverRoster.getInstance();
    	entryCount = roster.driverCount;

    	for(i = 0; i < entryCount; i++)
    	{
    		entries[i].first = i;    		
    		temp = roster.getDriver(i).rank;
    		entries[i].third = temp;
    	}
    	
    	int[] order = new int[entryCount];
    	
    	// Each pass picks the lowest rank above the previous pass's rank, so order lists entries
    	// by ascending rank.
    	for(i = 0; i < entryCount; i++)
    	{
    		for(j = 0; j < entryCount; j++)
    		{
    			if(((temp = entries[j].third) < low) && (temp > prevlow))
    			{
    				low      = temp;
    				lowptr   = j;
    			}
    		}

    		order[i] = lowptr;
    		prevlow = low;
    		low    = 1000;
    	}
    	
    	k = 0;
    	
    	// Ranks become slot numbers: ranks 5, 2, 9 give order 1, 0, 2 and slots 1, 0, 2.
    	for(j = 0; j < entryCount; j++)
    	{
    		entries[order[j]].third = k;
    		k++;
    	}
    }
    
    private void assignSlot(int slot)
    {
    	int i;
    	int target = -1;
    	int temp;
    	
    	if(racesRun == 0)
    	{
			// Swapping with the slot's current holder keeps each slot held by one entry.
			if(slot != entries[playerDriver].third)
			{
				for(i = 0; i < entryCount; i++)
					if(entries[i].third == slot)
					{
						target = i;
						break;
					}

				temp = entries[playerDriver].third;
				entries[playerDriver].third = slot;
				entries[target].third = temp;
			}

    		super.assignEntryValues();
    	}
    }
    
	public final void finish()
	{
		racesRun++;
		if(racesRun >= 10)
			done = true;
	}
	
	public final void setPlayerDriver(int driver)
	{
		GameOptions opts;
		int mode;
		int offset;
		int slot = 0;
		
		super.setPlayerDriver(driver);
		
        opts = GameOptions.getInstance();  
		mode = opts.getValue(1);
		offset = RandomUtil.nextRandomInt() % 3;
		
		// Modes 0, 1 and 2 give slots 0 to 2, 3 to 5 and 7 to 9; other modes leave slot 0.
		switch(mode)
		{
		case 0:
			slot = offset;
			break;
		case 1:
			slot = 3 + offset;
			break;
		case 2:
			slot = 7 + offset;
			break;
		default:
			break;
		}
		
		assignSlot(slot);		
	}
}
