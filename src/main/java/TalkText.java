/**
 * Talk script text; text number n is lines[n - 816].
 */
class TalkText {
    String[] lines = {
        "她是上周才转来的。",
        "听说她以前住在海边。",
        "放学后一起去社团看看吗？",
        "那就一起去吧！",
        "好吧，那下次再说。",
    };
}
