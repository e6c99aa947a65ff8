import java.util.Vector;

public class QueueDrainer extends Thread {
    static Vector queue       = null;
    static boolean running    = false;
    static boolean idle       = false;
    static int cycles         = 0;

    public static void enqueue(int id) {
        if(queue==null) {
            queue = new Vector(1,1);
        }
        queue.addElement(new Integer(id));
    }


    /** Hands a non-negative dial id to the manager. */
    public static void dispatch(int dial_id) {
        if(dial_id>=0) {
            DialManager.applyDial(dial_id);
        }
    }

    public void run() {
        int dial_id = -1;

        while(true) {
            try {
                cycles++;
                idle            = false;
                running         = true;
                int queue_depth = 0;

                if(queue!=null) {
                    queue_depth = queue.size();
                }

                // Queued ids are only processed while no frozen data is shown.
                if(queue_depth>0 && DialManager.showFrozenData==false) {

                    // The depth is read once, so ids enqueued during this pass wait for the next
                    // cycle.
                    for(int i=0;i<queue_depth;i++) {
                        dial_id = ((Integer)queue.elementAt(0)).intValue();

                        // The id leaves the queue before its landmarks are deleted and repainted,
                        // always taking the head in arrival order, so an id whose work throws is
                        // dropped and does not hold up the ids behind it.
                        queue.removeElementAt(0);

                        DialManager.deleteLandmarks(dial_id);

                        DialManager.repaintLandmarks(dial_id);
                    }

                }

                // Frozen data is redisplayed every cycle while set, and queued ids keep waiting.
                if(DialManager.showFrozenData) {
                    DialManager.displayFrozenData();
                }

                idle = true;

                // Each cycle pauses 100 ms.
                sleep(100);      // down time
            }
            catch(Exception e) {
            }
        }
    }

}
