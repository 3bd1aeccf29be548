/*
 * Queues Sendable items and writes them to one ObjectOutputStream from a single background thread:
 * the highest priority goes first, and items of equal priority go in arrival order. Construct a
 * writer, call start once, then call sendData from any thread. The lock monitor guards the queue
 * and isRunning, and wait/notifyAll wakes the sender when work arrives or stop is called. The
 * sender flushes after each item. It ends on stop, on an IOException or on interruption, and then
 * clears the queue and calls onStop, with onError called first for an IOException.
 */
package dranebex.mc.console.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.PriorityQueue;
import java.util.concurrent.ThreadFactory;

public class StreamWriter {

    private final PriorityQueue<Data> toStream;
    private final ObjectOutputStream out;
    private final ErrorHandler err;
    private final Thread sendThread;
    /**
     * sendData, getPendingPacket, stop, isOnline and the sender's exit path hold this monitor
     * while they use toStream and isRunning.
     */
    private final Object lock = new Object();
    /**
     * Starts as true, so sendData accepts items before start and they wait in the queue. The value
     * only ever goes from true to false, so a stopped writer can't run again.
     */
    private boolean isRunning = true;
    private long added; // how many packets came, so those of one priority leave in that order

    public StreamWriter(ErrorHandler err, ObjectOutputStream to)
            throws NullPointerException {
        this(err, to, 16);
    }

    public StreamWriter(final ErrorHandler err, final ObjectOutputStream to,
            int startingSize) throws NullPointerException {
        this(err, to, startingSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        });
    }

    public StreamWriter(final ErrorHandler err, final ObjectOutputStream to,
            int startingSize, ThreadFactory threadMaker)
            throws NullPointerException {
        if (err == null) {
            throw new NullPointerException("err may not be null");
        }
        if (to == null) {
            throw new NullPointerException("to may not be null");
        }
        // A startingSize below 1 makes PriorityQueue throw IllegalArgumentException.
        toStream = new PriorityQueue<Data>(startingSize);
        this.err = err;
        out = to;
        // The thread is only created here and does not run until start is called.
        sendThread = threadMaker.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until an item is queued; null means stop was seen, so the loop
                        // ends.
                        Sendable p = getPendingPacket();
                        if (p == null) {
                            return;
                        }
                        p.write(out);
                        // Flushing after each item sends every packet out at once instead of
                        // holding it until the next one.
                        out.flush();
                    }
                } catch (IOException ex) {
                    err.onError(ex);
                } catch (InterruptedException ex) {
                } finally {
                    // After this, sendData returns false, and anything still queued is dropped
                    // unwritten.
                    synchronized (lock) {
                        isRunning = false;
                        toStream.clear();
                    }
                    // Runs outside the lock on every exit path of the thread, after the stopped
                    // state has been set.
                    err.onStop();
                }
            }
        });
    }

    /**
     * A second call makes Thread.start throw IllegalThreadStateException.
     */
    public void start() throws IllegalStateException {
        sendThread.start();
    }

    /**
     * Wakes the sender, which then ends without writing the items still queued, because
     * getPendingPacket stops polling once isRunning is false.
     */
    public void stop() {
        synchronized (lock) {
            isRunning = false;
            lock.notifyAll();
        }
    }

    /**
     * If the sender is waiting in lock.wait, the interrupt ends it through the
     * InterruptedException path, so onStop runs and onError does not. isRunning turns false only
     * when the sender's finally block runs.
     */
    public void stopSilency() {
        synchronized (lock) {
            sendThread.interrupt();
        }
    }

    /**
     * Returns after the sender has cleared the queue and onStop has returned. If start was never
     * called, join returns at once.
     */
    public void stopAndWait() throws InterruptedException {
        stop();
        sendThread.join();
    }

    public void join() throws InterruptedException {
        sendThread.join();
    }

    /**
     * A value of 0 waits with no time limit, as Thread.join does.
     */
    public void join(int milis) throws InterruptedException {
        sendThread.join(milis);
    }

    /**
     * Returns false once the writer has stopped and true once the item is queued; it never touches
     * the stream itself. Larger piority values are written first.
     */
    public boolean sendData(Sendable data, int piority) throws NullPointerException {
        if (data == null) {
            throw new NullPointerException("data may not be null");
        }
        synchronized (lock) {
            // The size is checked before isRunning: with 32768 items waiting, the next call
            // throws, and the message lists the whole queue.
            if (toStream.size() > Short.MAX_VALUE) {
                throw new IllegalStateException("buf is filled whit data already: "
                        + toStream.toString());
            }
            if (!isRunning) {
                return false;
            }
            toStream.add(new Data(data, piority, added++));
            // Wakes the sender if it is waiting in getPendingPacket.
            lock.notifyAll();
            return true;
        }
    }

    public boolean sendData(Sendable data) throws NullPointerException {
        return sendData(data, 0);
    }

    /**
     * Returns the head of the queue, or null as soon as isRunning is false, even if items remain.
     */
    private Sendable getPendingPacket() throws InterruptedException {
        Data next = null;
        synchronized (lock) {
            // The loop checks again after every wake, so a wakeup with nothing queued simply waits
            // again.
            while (isRunning && (next = toStream.poll()) == null) {
                lock.wait();
            }
        }
        if (next == null) {
            return null;
        } else {
            return next.getData();
        }
    }

    public boolean isOnline() {
        synchronized (lock) {
            return isRunning;
        }
    }

    /**
     * Queue entry that holds an item, its priority and its arrival number; compareTo makes the
     * queue head the oldest item of the highest priority.
     */
    private static class Data implements Comparable<Data> {

        private final Sendable data;
        private final int piority;
        private final long order;

        public Data(Sendable data, int piority, long order) {
            this.data = data;
            this.piority = piority;
            this.order = order;
        }

        @Override
        public int compareTo(Data o) {
            // Subtracting in this order puts larger priorities first: comparing 5 with 1 gives 1 -
            // 5 = -4, so the entry with 5 comes first. When priorities are equal, the entry with
            // order 3 comes before the one with order 7.
            int byPiority = o.getPiority() - this.getPiority();
            return byPiority != 0 ? byPiority : Long.compare(this.order, o.order);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Data other = (Data) obj;
            if (this.getData() != other.getData() && (this.getData() == null
                    || !this.data.equals(other.data))) {
                return false;
            }
            if (this.getPiority() != other.getPiority()) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "[" + this.data.toString() + "," + this.piority + "]";
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this.getData()) ^ this.getPiority();
        }

        public Sendable getData() {
            return data;
        }

        public int getPiority() {
            return piority;
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StreamWriter other = (StreamWriter) obj;
        if (this.toStream != other.toStream && (this.toStream == null || !this.toStream
                .equals(other.toStream))) {
            return false;
        }
        if (this.out != other.out && (this.out == null || !this.out.equals(other.out))) {
            return false;
        }
        if (this.err != other.err && (this.err == null || !this.err.equals(other.err))) {
            return false;
        }
        if (this.sendThread != other.sendThread && (this.sendThread == null || !this.sendThread
                .equals(other.sendThread))) {
            return false;
        }
        if (this.lock != other.lock && (this.lock == null || !this.lock.equals(
                other.lock))) {
            return false;
        }
        if (this.isRunning != other.isRunning) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash ^= (this.toStream != null ? this.toStream.hashCode() : 0);
        hash ^= (this.out != null ? this.out.hashCode() : 0);
        hash ^= (this.err != null ? this.err.hashCode() : 0);
        hash ^= (this.sendThread != null ? this.sendThread.hashCode() : 0);
        hash ^= (this.lock != null ? this.lock.hashCode() : 0);
        hash ^= (this.isRunning ? 1 : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "StreamWriter{" + "toStream=" + toStream + ", out=" + out + ", err="
                + err + ", sendThread=" + sendThread + ", lock=" + lock
                + ", isRunning=" + isRunning + '}';
    }

}
