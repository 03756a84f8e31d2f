/**
 * Story text table: one script string an entry.
 */
class ScriptText {
    String[] lines = new String[100];
}
