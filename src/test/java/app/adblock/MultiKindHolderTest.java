/*
 * Checks the one-shot value holder. A waiter set before delivery is called when the value is
 * delivered, and one set after delivery is called at once with the stored value. takeValue returns
 * that value, blocking until another thread delivers it.
 */
package app.adblock;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import app.http.ResultCallback;
import org.junit.Test;

public class MultiKindHolderTest {
    /**
     * A callback that appends each result to the given list, so a test can see how many times it
     * was called and with what.
     */
    private static ResultCallback into(final List<Object> got) {
        return new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                got.add(obj);
            }
        };
    }

    @Test
    public void deliversToAWaiterSetBeforeOrAfterCompletion() {
        List<Object> before = new ArrayList<>();
        MultiKindHolder holder = new MultiKindHolder();
        holder.setWaiter(into(before));
        assertEquals(0, before.size());
        holder.deliverValue("v");
        assertEquals(List.of("v"), before);

        List<Object> after = new ArrayList<>();
        holder.setWaiter(into(after));
        // The late waiter gets the value right away, and the first waiter is not called a second
        // time.
        assertEquals(List.of("v"), after);
        assertEquals(List.of("v"), before);
        assertEquals("v", holder.takeValue());
    }

    @Test
    public void takeValueWaitsForAnotherThread() throws Exception {
        MultiKindHolder holder = new MultiKindHolder();
        Thread thread = new Thread(() -> {
            try {
                // The sleep lets takeValue begin waiting before the value is delivered.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            holder.deliverValue(7);
        });
        thread.start();
        assertEquals(7, holder.takeValue());
        thread.join();
    }
}
