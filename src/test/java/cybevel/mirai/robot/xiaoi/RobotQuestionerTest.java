/*
 * Checks that parseResponse removes the "[suggest=" and "]" markers and the bot name with its
 * space or @, and keeps the surrounding text.
 */
package cybevel.mirai.robot.xiaoi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RobotQuestionerTest {

    @Test
    public void suggestionsLoseTagAndBotName() {
        assertEquals("你好呀", RobotQuestioner.parseResponse("你好呀"));
        // "小星 " is dropped along with the markers, which leaves 答案 joined directly to the
        // suggestion.
        assertEquals("答案你可以问天气", RobotQuestioner.parseResponse("答案[suggest=小星 你可以问天气]"));
        assertEquals("a问b", RobotQuestioner.parseResponse("a[suggest=@小星问]b"));
    }
}
