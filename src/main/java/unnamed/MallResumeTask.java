package unnamed;

/**
 * Runs each time the mall page comes to the front: the user has now seen the mall, so its red
 * dot (and, once all its siblings are seen, the dots above it) goes away.
 */
public class MallResumeTask implements Runnable {

    @Override
    public void run() {
        RedPointManager.getInstance().getRedPoint(RedPointManager.MALL).setEntered(true);
    }
}
