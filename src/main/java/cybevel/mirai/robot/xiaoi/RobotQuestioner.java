/*
 * Answers group messages that begin with one of four bot-name prefixes: the prefix is stripped,
 * the rest is passed to XiaoIRobot.ask, and the asynchronous callback posts the reply to the group
 * after parseResponse flattens its bracketed markup. Messages without any of these prefixes are
 * ignored.
 */
package cybevel.mirai.robot.xiaoi;

import net.mamoe.mirai.contact.Group;

public class RobotQuestioner {
    private static String splitPattern = "[\\[\\]]";

    public static void ask(Group group, String QQ, String message){
        //删除指令
        String question = "";
        // Longer prefixes are tested before their shorter forms so none leaves a stray character;
        // replace removes every occurrence of the prefix in the message, not only the leading one.
        if(message.startsWith("小星星"))
            question = message.replace("小星星", "");
        else if(message.startsWith("@小星星"))
            question = message.replace("@小星星", "");
        else if(message.startsWith("@小星"))
            question = message.replace("@小星", "");
        else if(message.startsWith("小星"))
            question = message.replace("小星", "");
        else
            return;
        question = question.trim();
        // An empty remainder after trimming sends a fixed greeting as the question instead.
        if(question.length() == 0){
            //无内容回复 你好
            XiaoIRobot.ask(QQ, "你好", (response) ->{
                if(response != null) {
                    String content = response.getContent();
                    group.sendMessage(parseResponse(content));
                }
                else{
                    group.sendMessage("我在，有事吗");
                }
            });
        }
        else{
            XiaoIRobot.ask(QQ, question, (response) ->{

                if(response != null) {
                    String content = response.getContent();
                    if (content.equals("默认回复")) {
                        group.sendMessage("问的速度太快了，傻傻的小星处理不过来了QAQ");
                    }
                    else{
                        group.sendMessage(parseResponse(content));
                    }
                }
                else{
                    group.sendMessage("操作失败QAQ");
                }
            });
        }
    }

    static String parseResponse(String content){
        // Splitting on either square bracket drops the brackets; e.g. "a[suggest=小星 hi]b" splits
        // into "a", "suggest=小星 hi", "b" and returns "ahib".
        String[] cnts = content.split(splitPattern);
        StringBuilder sb = new StringBuilder();
        for(String str : cnts){
            if(str.startsWith("suggest=")){
                // Eight is the length of "suggest="; each following substring length equals its
                // prefix's character count.
                str = str.substring(8);
                if(str.startsWith("小星星"))
                    str = str.substring(3);
                else if(str.startsWith("@小星星"))
                    str = str.substring(4);
                else if(str.startsWith("小星"))
                    str = str.substring(2);
                else if(str.startsWith("@小星"))
                    str = str.substring(3);
                str = str.trim();
                sb.append(str);
            }
            else{
                sb.append(str);
            }
        }
        return sb.toString();
    }
}
