/*
 * True when the stored USER_TYPE value, 10 if unset, is 16 or 26.
 */
package unnamed;

public class UserTypeUtils
{
    public static boolean isTeacherType()
    {
        int type = ConfigManager2.getInstance().getInt("USER_TYPE",10);
        return type == 16 || type == 26;
    }
}
