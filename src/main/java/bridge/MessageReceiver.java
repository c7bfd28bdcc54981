/*
 * Holds one received message plus a latch with a count of one, which opens on its first countDown.
 */
package bridge;

import java.util.concurrent.CountDownLatch;

public class MessageReceiver {
    public Object message;
    public final CountDownLatch signal = new CountDownLatch(1);
}
