/*
 * BaseAdapter base that leaves row building to createItemView. When a skin listener was given, it
 * asks SkinManager to refresh that listener's skins after each new row is created.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter 类
 */
public abstract class SkinAwareAdapter extends BaseAdapter {

	private OnSkinChangedListener skinHelper;

	/**
	 * Default constructor
	 */
	public SkinAwareAdapter() {
		super();
	}

	/**
	 * 带皮肤设置的 adapter 构造器
	 */
	public SkinAwareAdapter(OnSkinChangedListener skinHelper) {
		super();
		this.skinHelper = skinHelper;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (convertView == null) {
			itemView = createItemView(position, convertView, parent);

			// Only newly built rows (convertView null) trigger the refresh, and only once
			// SkinManager is ready. Recycled rows and adapters made without a listener skip it.
			if (SkinManager.getInstance().isReady() && skinHelper != null) {
				SkinManager.getInstance().refreshViewSkins(skinHelper);
			}

		} else {
			itemView = createItemView(position, convertView, parent);
		}
		return itemView;
	}

	/**
	 * create item view
	 * 
	 * @see BaseAdapter#getView(int, View, ViewGroup)
	 */
	public abstract View createItemView(int position, View convertView, ViewGroup parent);

}
