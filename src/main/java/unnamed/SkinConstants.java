/*
 * Holds the shared prefix and attribute name used for skin resource names.
 */
package unnamed;

/**
 * 皮肤资源常量
 * SKIN_PREFIX 表示皮肤相关资源名的前缀"skin_"
 */
public class SkinConstants {
    public static final String SKIN_PREFIX = "skin_";
    public static final String BACKGROUND_ATTR = "background";
}
