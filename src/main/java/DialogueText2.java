/**
 * Story text table: one script string an entry.
 */
class DialogueText2 {
    String[] lines = {
        "这里什么也没有。",
        "还是再想一想吧。",
        "桌上放着一张旧照片。",
        "要去哪里呢？",
        "图书馆里很安静。",
        "操场上有人在跑步。",
        "脚边有什么东西在发光……",
        "窗外吹来一阵风。",
    };
}
