/**
 * Story text table: one script string an entry.
 */
class DialogueText2 {
    String[] lines = new String[100];
}
