/**
 * Story text table: one script string an entry.
 */
class TalkText {
    String[] lines = new String[100];
}
