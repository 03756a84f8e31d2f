/**
 * Story text table: one script string an entry.
 */
class MapText {
    String[] lines = new String[100];
}
