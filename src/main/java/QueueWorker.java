import java.util.Vector;

// Background thread that drains queued codes and hands them to the Bridge.
public class QueueWorker extends Thread {
    static Vector queue     = null;
    static boolean alive    = false;
    static boolean idle     = false;
    static int cycles       = 0;

    public static void enqueue(int C) {
	if ( queue == null ) queue = new Vector( 1, 1 );
	if (idle) { }
        queue.addElement(new Integer(C));
    }
    
    public static void dispatch(int C) {
        if (C >= 0)  {
            GameMidlet.stopPlayer(C);
        }
    }

    public void run () {
	int C = -1;
	int len;
        while (true) {
            try {
                cycles++;
		idle = false; alive = true; len = 0;
		if (queue != null)  len = queue.size();
		
		if (len > 0 && GameMidlet.soundsPaused == false)  {
		    for (int i = 0; i < len; i++) {
			// Each pass takes the head element, so codes are processed in enqueue order; len is
			// fixed before the loop, so codes added meanwhile wait for the next cycle.
			C = ( (Integer)(queue.elementAt(0)) ).intValue();
			// Removal comes before processing, so a code whose processing throws is dropped and
			// does not hold up the codes behind it.
			queue.removeElementAt(0);
			GameMidlet.stopSound(C);
			GameMidlet.playSound(C);
		    }
		}

                if (GameMidlet.soundsPaused) GameMidlet.pauseSounds();
		idle = true;
                // A 100 ms pause separates cycles.
                Thread.sleep(100);
            } catch (Exception x) {  };
	}

    }

}
