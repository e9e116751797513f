/*
 * Checks the number parsers, which return an empty optional instead of throwing, and the
 * dirty-word check, which matches listed words anywhere in a message.
 */
package cybevel.mirai.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cybevel.mirai.robot.utils.NumberUtils;

public class UtilsTest {

    @Test
    public void numbersParseOrGiveEmpty() {
        assertEquals(-12, NumberUtils.parseSignedInt("-12").getAsInt());
        assertFalse(NumberUtils.parseSignedInt("NO").isPresent());
        // 2147483648 is Integer.MAX_VALUE + 1, so it is empty as an int but parses as a long.
        assertFalse(NumberUtils.parseSignedInt("2147483648").isPresent());
        assertEquals(2147483648L, NumberUtils.parseSignedLong("2147483648").getAsLong());
        // null gives an empty result rather than an exception.
        assertFalse(NumberUtils.parseSignedLong(null).isPresent());
    }

    @Test
    public void dirtyWordsMatchAnywhere() {
        // Each of these matches because a listed word occurs inside it, not because the whole
        // message is listed.
        assertTrue(DirtyWords.isDirty("你好草"));
        assertTrue(DirtyWords.isDirty("md5"));
        assertFalse(DirtyWords.isDirty("你好"));
    }
}
