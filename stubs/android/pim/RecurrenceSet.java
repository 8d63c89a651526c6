/*
 * Stand-in for android.pim.RecurrenceSet, a hidden class of the old Android platform that
 * today's Android no longer has: the RRULEs of an event (one a line), each parsed.
 */
package android.pim;

public class RecurrenceSet {
    public EventRecurrence[] rrules;

    public RecurrenceSet(String rruleStr, String rdateStr, String exruleStr, String exdateStr) {
        String[] lines = rruleStr.split("\n");
        rrules = new EventRecurrence[lines.length];
        for (int i = 0; i < lines.length; i++) {
            rrules[i] = new EventRecurrence();
            rrules[i].parse(lines[i]);
        }
    }
}
