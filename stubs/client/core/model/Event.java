// Small stand-in replacement for the outside client.core event bus library.
package client.core.model;

/** Base event: a sender name and the groups it goes to. Subclasses carry the data. */
public class Event {
    private String mFrom;
    private Notifiers mTo;
    private final long mTime = System.currentTimeMillis();

    public Event() {
    }

    public String getFrom() {
        return mFrom;
    }

    public Event setFrom(String from) {
        mFrom = from;
        return this;
    }

    public Notifiers getTo() {
        return mTo;
    }

    public Event setTo(Notifiers to) {
        mTo = to;
        return this;
    }

    public Event setTo(String group) {
        mTo = new Notifiers(group);
        return this;
    }

    public long getTime() {
        return mTime;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(from=" + mFrom + ", to=" + mTo + ")";
    }
}
