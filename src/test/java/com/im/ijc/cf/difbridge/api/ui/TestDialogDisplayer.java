/*
 * Stands in as the tests' dialog displayer, keeping its state in static fields shared by every
 * instance. Tests queue answer functions with answer. Each blocking notify records its descriptor
 * in SHOWN and returns what the oldest queued answer gives for it, while notifyLater only records.
 * reset empties both collections, and allAnswered tells whether every queued answer was used.
 */
package com.im.ijc.cf.difbridge.api.ui;

import java.awt.Dialog;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Answers the dialogs of the tests, in order, with the answers the tests queue.
 */
public final class TestDialogDisplayer extends DialogDisplayer {

    private static final Deque<Function<NotifyDescriptor, Object>> ANSWERS = new ArrayDeque<>();
    static final List<NotifyDescriptor> SHOWN = new ArrayList<>();

    static void answer(Function<NotifyDescriptor, Object> answer) {
        ANSWERS.add(answer);
    }

    static void reset() {
        ANSWERS.clear();
        SHOWN.clear();
    }

    static boolean allAnswered() {
        return ANSWERS.isEmpty();
    }

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        // The descriptor is recorded before the answer check, so an unexpected dialog still shows
        // up in SHOWN.
        SHOWN.add(descriptor);
        Function<NotifyDescriptor, Object> answer = ANSWERS.poll();
        // poll gives null once the queue is empty, so a dialog with no queued answer fails with
        // its message.
        if (answer == null) {
            throw new AssertionError("Unexpected dialog: " + descriptor.getMessage());
        }
        return answer.apply(descriptor);
    }

    @Override
    public void notifyLater(NotifyDescriptor descriptor) {
        SHOWN.add(descriptor);
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        throw new UnsupportedOperationException();
    }
}
