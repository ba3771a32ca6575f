/*
 * Collects a view's skinnable attributes. An attribute qualifies when its name matches a
 * SkinAttrType and its value is a numeric resource reference whose entry name starts with skin_.
 * Each one becomes a SkinAttr keyed by its type.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.obtezo.zuoyeshenqi.afanti.skin.entity.SkinAttrType;

import java.util.HashMap;
import java.util.Map;

public class SkinAttrParser {

	private static SkinAttrType findBackgroundAttrType(String attrName) {
		// Names that start with skin_ and end with background, e.g. skin_list_background, give
		// BACKGROUND; anything else gives null.
		if (attrName.startsWith("skin_") && attrName.endsWith("background")) {
			return SkinAttrType.BACKGROUND;
		}
		return null;
	}
	
	private static SkinAttrType findSkinAttrType(String attrName) {
		for (SkinAttrType type : SkinAttrType.values()) {
			if (type.getAttrType().equals(attrName)) {
				return type;
			}
		}
		return null;
	}
	public static Map<SkinAttrType, SkinAttr> parseSkinAttrs(AttributeSet attrs, Context context) {
		Map<SkinAttrType, SkinAttr> skinAttrs = new HashMap<SkinAttrType, SkinAttr>();
		int attrCount = attrs.getAttributeCount();
		String attrName;
		String attrValue;
		SkinAttrType skinAttrType;
		for (int i = 0; i < attrCount; i++) {
			attrName = attrs.getAttributeName(i);
			attrValue = attrs.getAttributeValue(i);
			skinAttrType = findSkinAttrType(attrName);
			// Only literal references such as @123 qualify, and @0 is skipped. A later attribute
			// of the same type replaces an earlier one in the map.
			if (skinAttrType != null && attrValue.startsWith("@") && attrValue.substring(1).matches("[0-9]+")) {
				int id = Integer.parseInt(attrValue.substring(1));
				if (id != 0) {
					String entryName = context.getResources().getResourceEntryName(id);
					if (entryName.startsWith("skin_")) {
						skinAttrs.put(skinAttrType, new SkinAttr(skinAttrType, entryName));
					}
				}
			}
		}
		return skinAttrs;
	}
	
	
}
