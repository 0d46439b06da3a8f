package com.alterel.processcleaner;

/**
 * Base of the event-driven screens with a title bar (boost, process manager, CPU, storage...):
 * an EventBasedFragmentActivity whose subclasses set their theme through onCreate(bundle, theme).
 */
public class EventBasedTitleActivity extends EventBasedFragmentActivity {
}
