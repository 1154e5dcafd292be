/*
 * Stand-in for the push SDK's tag and alias rules (the real SDK can't be had here). A tag or alias is
 * made of letters (any script), digits and _!@#$&*+=.| and is at most 40 bytes in UTF-8; a set holds
 * at most 1000 tags; an empty alias is allowed (it clears the alias). validateAlias and validateTags
 * answer 0 when valid, else the code of what is wrong.
 */
package cn.jpush.android.util;

import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class TagAliasValidator {

    public static final int INVALID_ALIAS = 6010;
    public static final int INVALID_TAGS = 6011;

    private static final int MAX_BYTES = 40;
    private static final int MAX_TAGS = 1000;
    private static final String SIGNS = "_!@#$&*+=.|";

    private TagAliasValidator() {
    }

    public static boolean isValidTag(String tag) {
        return isValidName(tag);
    }

    public static int validateAlias(String alias) {
        return alias == null || alias.isEmpty() || isValidName(alias) ? 0 : INVALID_ALIAS;
    }

    public static int validateTags(Set<String> tags) {
        if (tags.size() > MAX_TAGS) {
            return INVALID_TAGS;
        }
        for (String tag : tags) {
            if (!isValidName(tag)) {
                return INVALID_TAGS;
            }
        }
        return 0;
    }

    private static boolean isValidName(String name) {
        if (name == null || name.isEmpty() || name.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
            return false;
        }
        for (int i = 0; i < name.length(); ) {
            int c = name.codePointAt(i);
            if (!Character.isLetterOrDigit(c) && SIGNS.indexOf(c) < 0) {
                return false;
            }
            i += Character.charCount(c);
        }
        return true;
    }
}
