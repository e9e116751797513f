/*
 * Parses decimal strings into optionals: any exception, such as from null, non-numeric or
 * overflowing text, becomes an empty result instead of propagating.
 */
package cybevel.mirai.robot.utils;

import java.util.OptionalInt;
import java.util.OptionalLong;

public class NumberUtils {
    public static OptionalLong parseSignedLong(String number) {
        try {
            return OptionalLong.of(Long.parseLong(number));
        } catch (Exception exception) {
            return OptionalLong.empty();
        }
    }

    public static OptionalInt parseSignedInt(String number) {
        try {
            // "+7" and "-7" both parse; "2147483648" overflows int and returns empty.
            return OptionalInt.of(Integer.parseInt(number));
        } catch (Exception exception) {
            return OptionalInt.empty();
        }
    }
}
