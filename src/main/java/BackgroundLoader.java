/**
 * Loads owner's index on a new thread, registered as Game.activeLoader until half a second after
 * loading; then, unless requestId is -1, it posts requestId and calls owner.onLoaded.
 */
public final class BackgroundLoader extends Thread
{
    public Game owner;
    public int index = -1;
    public int requestId = -1;
	public 	int progress = 0;
	
    public BackgroundLoader(Game owner, int index, int requestId) {
    
		Game.setState(9);
		Game.activeLoader = this;
    	
        HG.prepare();
        this.owner = owner;
        this.index = index;
        this.requestId = requestId;
        // Fields are assigned before start so the new thread sees them.
        start();
  }
	
  public final void run() {
		synchronized(this) {
			owner.load(index);
			progress = 100;
			// short pause before the active loader is cleared
			try { Thread.sleep(500);
				} catch(Exception e) {}
			Game.activeLoader = null;
			if (requestId != -1) {
				HG.post(requestId, 0);
				owner.onLoaded();
			}
		}
  }
}
