/*
 * Reports whether the input contains any listed word anywhere as a case-sensitive substring, so a
 * match inside a longer word also counts.
 */
package cybevel.mirai.robot;

import java.util.Arrays;
import java.util.List;

public class DirtyWords {
    private static final List<String> DIRTY_WORDS = Arrays.asList("草", "操", "妈", "逼", "傻", "艹", "🐴", "ct","c t","m d","md");
    private static final int DIRTY_WORDS_SIZE = DIRTY_WORDS.size();

    public static boolean isDirty(String input) {
        for (int i = 0; i < DIRTY_WORDS_SIZE; i++) {
            if(input.contains(DIRTY_WORDS.get(i))) return true;
        }
        return false;
    }
}
