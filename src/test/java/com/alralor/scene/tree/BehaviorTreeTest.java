/*
 * Checks the composite and decorator tasks without the game host, by giving them leaf tasks that
 * always report a fixed status and comparing their tick results across calls. The last two tests
 * check KeyValueParser on the key=value:key=value format the level triggers use, including its
 * empty and malformed cases.
 */
package com.alralor.scene.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.Wait;
import com.alralor.scene.tree.core.composites.ResumableSequence;
import com.alralor.scene.tree.core.composites.Selector;
import com.alralor.scene.tree.core.composites.Sequence;
import com.alralor.scene.tree.core.decorators.Timeout;
import com.alralor.scene.trigger.KeyValueParser;

import java.util.Map;

import org.junit.Test;

/** The behaviour-tree rules every enemy runs on, and the k=v:k=v reader of the level triggers. */
public class BehaviorTreeTest {
    /**
     * Returns the same status on every tick whatever the delta, so the result depends only on the
     * composite's own rules.
     */
    private static Task constant(final Status status) {
        return new Task() {
            @Override
            public Status tick(float delta) {
                return status;
            }
        };
    }

    @Test
    public void sequenceStopsAtFailureAndSelectorAtTheFirstNonFailure() {
        assertEquals(Status.Failure, new Sequence(constant(Status.Success), constant(Status.Failure)).tick(0));
        // A Running first child does not stop this plain Sequence: its result is the Success of
        // the second child.
        assertEquals(Status.Success, new Sequence(constant(Status.Running), constant(Status.Success)).tick(0));
        assertEquals(Status.Running, new Selector(constant(Status.Failure), constant(Status.Running)).tick(0));
        // A Selector whose only child fails still reports Success.
        assertEquals(Status.Success, new Selector(constant(Status.Failure)).tick(0));
    }

    @Test
    public void resumableSequenceFinishesOneChildPerTick() {
        // Two ticks of 0.6 s give 1.2 s, more than the 1 s wait.
        ResumableSequence sequence = new ResumableSequence(new Wait(1), constant(Status.Success));
        assertEquals(Status.Running, sequence.tick(0.6f));
        assertEquals(Status.Running, sequence.tick(0.6f)); // the wait is over
        // Each tick finishes at most one child and reports Running, so Success only comes on the
        // tick after the last child.
        assertEquals(Status.Running, sequence.tick(0)); // the second child succeeds
        assertEquals(Status.Success, sequence.tick(0));
        // After reset the sequence starts again from the Wait, so it is running once more.
        sequence.reset();
        assertEquals(Status.Running, sequence.tick(0));
    }

    @Test
    public void timeoutEndsARunningChildWithSuccess() {
        // With a 1 s limit, the first tick is at 0.8 s, the second at 1.6 s.
        Timeout timeout = new Timeout(constant(Status.Running), 1);
        assertEquals(Status.Running, timeout.tick(0.8f));
        assertEquals(Status.Success, timeout.tick(0.8f));
        // Having ended with Success, the timeout starts over and runs its child again.
        assertEquals(Status.Running, timeout.tick(0.8f));
    }

    @Test
    public void triggersParseAsKeyValuePairs() {
        // A colon separates pairs and the equals sign separates a key from its value.
        Map<String, Integer> ints = KeyValueParser.parseIntMap("time=60:target=12");
        assertEquals(Integer.valueOf(60), ints.get("time"));
        assertEquals(Integer.valueOf(12), ints.get("target"));
        // Only the first equals sign splits, so the value keeps the second one.
        assertEquals("x=y", KeyValueParser.parseStringMap(null, "b=x=y").get("b"));
        // An empty string gives null, not an empty map.
        assertNull(KeyValueParser.parseStringMap(null, ""));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aTriggerWithoutSeparatorIsRefused() {
        // The empty pair between the two colons makes the whole string invalid.
        KeyValueParser.parseStringMap(null, "a=1::b=2");
    }
}
