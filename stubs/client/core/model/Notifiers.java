// Small stand-in replacement for the outside client.core event bus library.
package client.core.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The listener groups (channels, e.g. "ui") that an event is addressed to. */
public class Notifiers {
    private final List<String> mGroups;

    public Notifiers(String... groups) {
        mGroups = Collections.unmodifiableList(Arrays.asList(groups));
    }

    public List<String> getGroups() {
        return mGroups;
    }

    @Override
    public String toString() {
        return mGroups.toString();
    }
}
