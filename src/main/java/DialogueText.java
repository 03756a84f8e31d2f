/**
 * Item texts and the names shown in choice boxes.
 */
class DialogueText {
    static String[] lines = {
        null,
        "一台旧相机，还能用。",
        "对准窗外，按下了快门。",
        "一封没有署名的信。",
        "把信交给了她，她写了回信。",
        "信上写着：放学后见。",
    };
    static String[] names = {"好啊", "下次吧"};
}
