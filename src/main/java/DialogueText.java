/**
 * Item texts and the names shown in choice boxes.
 */
class DialogueText {
    static String[] lines = new String[100];
    static String[] names = new String[100];
}
