/**
 * The main story's lines; text number n is lines[n - 1481].
 */
class ScriptText {
    String[] lines = {
        "新学期的第一天，樱花落满了校园的小路。",
        "早上好！你也是这个班的新同学吗？",
        "（这一行被跳过。）",
        "时间仿佛在这一刻停了下来。",
        "几年以后……",
        "天台上，她已经在那里等着了。",
    };
}
