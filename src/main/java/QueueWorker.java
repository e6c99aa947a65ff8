import java.util.Vector;

// Background thread that plays the queued looping sounds again, in the order they were queued.
public class QueueWorker extends Thread {
    static Vector queue     = null;
    static boolean alive    = false;
    static boolean idle     = false;
    static int cycles       = 0;

    public static void enqueue(int soundId) {
	if ( queue == null ) queue = new Vector( 1, 1 );
        queue.addElement(new Integer(soundId));
    }
    
    public static void stopPlayer(int soundId) {
        if (soundId >= 0)  {
            GameMidlet.stopPlayer(soundId);
        }
    }

    public void run () {
	int soundId = -1;
	int len;
        while (true) {
            try {
                cycles++;
		idle = false; alive = true; len = 0;
		if (queue != null)  len = queue.size();
		
		if (len > 0 && GameMidlet.soundsPaused == false)  {
		    for (int i = 0; i < len; i++) {
			// Each pass takes the head element, so sounds are played in enqueue order; len is
			// fixed before the loop, so sounds added meanwhile wait for the next cycle.
			soundId = ( (Integer)(queue.elementAt(0)) ).intValue();
			// Removal comes before playing, so a sound whose playing throws is dropped and
			// does not hold up the sounds behind it.
			queue.removeElementAt(0);
			GameMidlet.stopSound(soundId);
			GameMidlet.playSound(soundId);
		    }
		}

                if (GameMidlet.soundsPaused) GameMidlet.pauseSounds();
		idle = true;
                // A 100 ms pause separates cycles.
                Thread.sleep(100);
            } catch (Exception x) {  }
	}

    }

}
